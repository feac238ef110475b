/*
 * Receives the outcome of an asynchronous request: progress updates, a typed result, or an error
 * code with a message.
 */
package com.iqiyi.sdk.upload.callback2;

public interface ResultCallback<T> {
    void reportProgress(int progress);
    void reportResult(T result);
    void reportError(int errorCode, String msg);
}
