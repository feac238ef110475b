package com.iqiyi.passportsdk.login;

import java.io.Serializable;

/** A request from another page or app to be told of a login: its type and its data (a url ...). */
public class AuthorizationCall implements Serializable {
    public int type;
    public String data;
}
