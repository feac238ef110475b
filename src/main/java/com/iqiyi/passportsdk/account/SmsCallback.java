package com.iqiyi.passportsdk.account;

/** Result of sending an SMS code from the lite verify page. */
public interface SmsCallback {
    void onSuccess();

    void onFailure(String code, String message);

    void onError(String message);

    void onNeedCaptcha();

    void onSmsOverLimit();

    void onNetworkError();
}
