/*
 * Lifecycle callbacks that UploadStateObservable invokes on the main-thread executor, each given
 * the task's data.
 */
package com.iqiyi.sdk.upload.observer;

public interface UploadStateObserver<T> {
    void onStart(T data);

    void onProgress(T data, int progress);

    void onFinish(T data);

    void onError(T data, int errorCode);
}
