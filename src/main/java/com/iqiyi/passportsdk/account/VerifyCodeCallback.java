package com.iqiyi.passportsdk.account;

/** Result of verifying an SMS code. */
public interface VerifyCodeCallback {
    void onSuccess();

    void onFailed(String code, String message);

    void onVcodeError(String message);

    void onNeedCaptcha();

    void onSmsOverLimit();

    void onNetworkError();
}
