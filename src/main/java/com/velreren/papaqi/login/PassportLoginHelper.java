package com.velreren.papaqi.login;

/** The app's share handler for the passport SDK; WeChat share results reach PassportDelegate.onWeixinShareResult(int). */
public class PassportLoginHelper implements com.iqiyi.passportsdk.a.HostDelegate.ShareHandler {
}
