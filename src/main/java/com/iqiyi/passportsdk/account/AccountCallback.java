package com.iqiyi.passportsdk.account;

/** Result of sending a verification SMS from the lite pages. */
public interface AccountCallback {
    void onSuccess();

    void onCaptchaRequired();

    void onOverLimit();

    void onTimeout();

    void onErrorMessage(String message);

    void onErrorDetail(String code, String message);
}
