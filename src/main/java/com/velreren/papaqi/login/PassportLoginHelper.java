package com.velreren.papaqi.login;

/** The app's share handler for the passport SDK; WeChat share results reach PassportDelegate.a(int). */
public class PassportLoginHelper implements com.iqiyi.passportsdk.a.b_2.b_3 {
}
