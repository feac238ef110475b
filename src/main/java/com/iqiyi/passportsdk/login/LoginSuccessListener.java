package com.iqiyi.passportsdk.login;

/** Told when a login through the account pages has succeeded. */
public abstract class LoginSuccessListener {
    public abstract void onLoginSuccess();
}
