package com.iqiyi.passportsdk.account;

/** Result of sending or verifying an SMS code, in the names of the verify pages. */
public abstract class VerifyCodeCallback extends SendCodeCallback {
    @Override
    public abstract void onSuccess();

    public abstract void onFailed(String code, String message);

    public abstract void onVcodeError(String message);

    @Override
    public abstract void onNeedCaptcha();

    public abstract void onSmsOverLimit();

    @Override
    public abstract void onNetworkError();

    @Override
    public void onFailure(String code, String message) {
        onFailed(code, message);
    }

    @Override
    public void onError(String code, String message) {
        onFailed(code, message);
    }

    @Override
    public void onVcodeRequired(String message) {
        onVcodeError(message);
    }

    @Override
    public void onVerifyRequired() {
        onFailed("P00223", null);
    }

    @Override
    public void onOverLimit() {
        onSmsOverLimit();
    }

    @Override
    public void onTimeout() {
        onNetworkError();
    }
}
