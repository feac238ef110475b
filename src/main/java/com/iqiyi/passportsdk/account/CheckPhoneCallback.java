package com.iqiyi.passportsdk.account;

/** Result of checking a phone account: its token, and whether it is a new account. */
public interface CheckPhoneCallback {
    void onResult(String token, boolean newUser);

    void onFailed(String message);

    void onNetworkError();
}
