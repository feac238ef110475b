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
    /** The account and phone found for the verified phone, and the two phones to choose from. */
    public String accountName;
    public String phone;
    public String firstPhone;
    public String secondPhone;
}
