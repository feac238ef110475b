package com.iqiyi.passportsdk.account;

/** Result of sending an SMS code from the lite verify page, in that page's names. */
public abstract class SmsCallback extends SendCodeCallback {
    @Override
    public abstract void onSuccess();

    @Override
    public abstract void onFailure(String code, String message);

    public abstract void onError(String message);

    @Override
    public abstract void onNeedCaptcha();

    public abstract void onSmsOverLimit();

    @Override
    public abstract void onNetworkError();

    @Override
    public void onErrorMessage(String message) {
        onError(message);
    }

    @Override
    public void onError(String code, String message) {
        onFailure(code, message);
    }

    @Override
    public void onVcodeRequired(String message) {
        onNeedCaptcha();
    }

    @Override
    public void onVerifyRequired() {
        onFailure("P00223", null);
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
