package com.iqiyi.passportsdk.bean;

/** Answer of the verification-center init: tokens and the up-SMS content and number. */
public class CaptchaInitResult {
    public String code;
    public String msg;
    public String token;
    public String secondToken;
    public String upToken;
    public String content;
    public String serviceNum;
}
