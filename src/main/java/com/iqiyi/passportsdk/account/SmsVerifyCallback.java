package com.iqiyi.passportsdk.account;

/** Result of checking an SMS code for a login: the token that logs in, and whether the account is new. */
public interface SmsVerifyCallback {
    void onSuccess(String token, boolean newUser);

    void onFailure(String message);

    void onNetworkError();
}
