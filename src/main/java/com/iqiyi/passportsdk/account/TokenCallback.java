package com.iqiyi.passportsdk.account;

/** Result of a check that gives a token, and whether the account is new. */
public interface TokenCallback {
    void onSuccess(String token, boolean newUser);

    void onFailure(String message);

    void onNetworkError();
}
