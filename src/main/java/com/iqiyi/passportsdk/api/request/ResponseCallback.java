package com.iqiyi.passportsdk.api.request;

/**
 * Result of a passport request. The SDK delivers a result with onResponse and a failure with
 * onFailure; callers override whichever of the names they use: onResponse passes on to
 * onSuccess, and onFailure to onFailed, then onError.
 */
public interface ResponseCallback<T> {

    @SuppressWarnings("unchecked")
    default void onResponse(Object response) {
        onSuccess((T) response);
    }

    default void onSuccess(T result) {
    }

    default void onFailure(Object failure) {
        onFailed(failure);
    }

    default void onFailed(Object failure) {
        onError(failure);
    }

    default void onError(Object failure) {
    }
}
