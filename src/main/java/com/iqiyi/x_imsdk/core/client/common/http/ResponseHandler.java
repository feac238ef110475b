/*
 * Receives the outcome of an HTTP request: a typed result on success, or an untyped return code on
 * failure.
 */
package com.iqiyi.x_imsdk.core.client.common.http;

public interface ResponseHandler<T> {

    void onSuccess(T returnParams);

    void onFailure(Object retCode);
}
