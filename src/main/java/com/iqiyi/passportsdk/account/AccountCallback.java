package com.iqiyi.passportsdk.account;

/** Result of sending a verification SMS from the lite pages, in those pages' names. */
public abstract class AccountCallback extends SendCodeCallback {
    @Override
    public abstract void onSuccess();

    public abstract void onCaptchaRequired();

    @Override
    public abstract void onErrorMessage(String message);

    public abstract void onErrorDetail(String code, String message);

    @Override
    public void onError(String code, String message) {
        onErrorDetail(code, message);
    }

    @Override
    public void onVcodeRequired(String message) {
        onCaptchaRequired();
    }

    @Override
    public void onVerifyRequired() {
        onErrorDetail("P00223", null);
    }
}
