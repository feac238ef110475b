package com.velreren.qyreact.baseline.services;

/**
 * The signed-in user's facts for the React modules, answered by the app's bridge.
 */
public class UserInfoService extends SimpleService {

    public static boolean isLogin() {
        return getBridge().isLogin();
    }

    public static String getUserId() {
        return getBridge().getUserId();
    }

    public static String getAccountName() {
        return getBridge().getAccountName();
    }

    public static String getUserName() {
        return getBridge().getUserName();
    }

    public static String getUserIcon() {
        return getBridge().getUserIcon();
    }

    public static String getUserCookie() {
        return getBridge().getUserCookie();
    }

    public static String getBalance() {
        return getBridge().getBalance();
    }

    public static boolean isVip() {
        return getBridge().isVip();
    }
}
