package com.iqiyi.passportsdk.api;

/**
 * Represents callback of Ui State
 */
public interface StateCallback {
    /**
     * Callback when starting to request
     */
    void onStarted();
    /**
     * Called when the request has completed.
     */
    void onFinished();
    /**
     * Called instead of onFinished when the request fails.
     */
    void onFailed();
}
