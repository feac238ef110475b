package com.iqiyi.passportsdk.bean;

/** Answer of a phone verification: the account and phone states the next page depends on. */
public class VerifyPhoneResult {
    public String name;
    public String accountType;
    public int bindType;
    public int newUser;
    public int toBind;
    public int accountState;
    public int accountStatus;
    public int phoneState;
    public int pwdState;
    public int passwordStatus;
    public int bindStatus;
}
