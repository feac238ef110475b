/*
 * Receives a third-party login's outcome; the result handler turns each server result code into
 * one of these calls.
 */
package com.iqiyi.passportsdk.thirdparty;

public interface LoginActionListener {
    void onSuccess();

    void onFailure();

    void onAccountFrozen();

    void onPhoneVerify();

    void onTokenExpired();

    void onMessage(String message);

    void onErrorWithCode(String code, String message);

    void onStart();
}
