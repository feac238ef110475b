package com.iqiyi.passportsdk.account;

/**
 * Result of asking the server to send an SMS code. The SDK reports with onSuccess, onFailure,
 * onErrorMessage, onNeedCaptcha, onRejected and onNetworkError; pages implement onSuccess, onError,
 * onVcodeRequired, onVerifyRequired, onOverLimit and onTimeout.
 */
public abstract class SendCodeCallback {
    public abstract void onSuccess();

    public abstract void onError(String code, String message);

    public abstract void onVcodeRequired(String message);

    public abstract void onVerifyRequired();

    public abstract void onOverLimit();

    public abstract void onTimeout();

    public void onFailure(String code, String message) {
        if ("P00223".equals(code)) {
            onVerifyRequired();
        } else {
            onError(code, message);
        }
    }

    public void onErrorMessage(String message) {
        onError(null, message);
    }

    public void onNeedCaptcha() {
        onVcodeRequired(null);
    }

    public void onRejected() {
        onOverLimit();
    }

    public void onNetworkError() {
        onTimeout();
    }

    /** The page the callback belongs to, if it tracks one. */
    public String bindActivity() {
        return null;
    }
}
