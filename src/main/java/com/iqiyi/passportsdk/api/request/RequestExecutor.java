package com.iqiyi.passportsdk.api.request;

/**
 * Abstraction of Request Executing
 */
public interface RequestExecutor {
    <T> void execute(HttpRequestBuilder request);
}
