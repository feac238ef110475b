package com.iqiyi.passportsdk.model;

/** Answer of the bind-type query: server code and message, and the bind guidance texts. */
public class UserBindInfo {
    public String code;
    public String msg;
    public String bindState;
    public String privilegeContent;
    public String chooseContent;
    public String acceptNotice;
    public String bindType;
}
