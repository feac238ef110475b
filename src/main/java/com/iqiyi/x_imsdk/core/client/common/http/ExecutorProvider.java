/*
 * Same single-method shape as ExecutorHolder: supplies a RequestExecutor for running an
 * HttpRequest.
 */
package com.iqiyi.x_imsdk.core.client.common.http;

public interface ExecutorProvider {

    RequestExecutor getExecutor();
}
