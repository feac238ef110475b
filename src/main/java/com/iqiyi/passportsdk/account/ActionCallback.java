package com.iqiyi.passportsdk.account;

public interface ActionCallback {

    void onSuccess();

    /** The server refused; pages name it onFailure or onFailed. */
    default void onFailure(String errorCode, String errorMsg) {
        onFailed(errorCode, errorMsg);
    }

    default void onFailed(String errorCode, String errorMsg) {
    }

    /** No answer: heard as a failure without a code or message, unless a page tells it apart. */
    default void onNetworkError() {
        onFailure(null, null);
    }
}
