/*
 * Answers questions about the signed-in account by asking the passport module obtained from
 * ModuleManager. Each base getter builds a PassportExBean from a request code, sends it with
 * getMessage and casts the reply to the expected type. The alias methods only delegate to those
 * getters, so each request code is used in a single place. getUserIcon differs in that its request
 * returns a whole UserInfo, from which it takes the icon. No answer is cached, so every call asks
 * the module again.
 */
package com.velreren.papaqi.login;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleManager;

public class LoginManager {

    /**
     * The reply is unboxed from Boolean, so a null reply from the module throws
     * NullPointerException here rather than answering false.
     */
    public static boolean isLoggedIn() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        return (Boolean) communication.getMessage(PassportExBean.create(100));
    }

    /**
     * Returns the reply unchanged, so it may be null, and a reply of another type fails the cast
     * with ClassCastException. The other String getters below behave the same way.
     */
    public static String getUserUid() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        return (String) communication.getMessage(PassportExBean.create(102));
    }

    public static String getUserName() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        return (String) communication.getMessage(PassportExBean.create(103));
    }

    public static String getAuthToken() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        return (String) communication.getMessage(PassportExBean.create(104));
    }

    public static String getUserCookie() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        return (String) communication.getMessage(PassportExBean.create(105));
    }

    // The names the app's screens use for the same answers.
    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isAccountLoggedIn() {
        return isLoggedIn();
    }

    public static String getUid() {
        return getUserUid();
    }

    public static String getUserId() {
        return getUserUid();
    }

    public static String getCurrentUid() {
        return getUserUid();
    }

    public static String getCurrentUserId() {
        return getUserUid();
    }

    public static String getAuthCookie() {
        return getUserCookie();
    }

    public static String getImToken() {
        return getAuthToken();
    }

    public static String getLoginToken() {
        return getAuthToken();
    }

    /** The icon of the signed-in user from the passport module's user info, or "". */
    public static String getUserIcon() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        UserInfo info = (UserInfo) communication.getMessage(PassportExBean.create(101));
        return info != null && info.getLoginResponse() != null && info.getLoginResponse().icon != null
                ? info.getLoginResponse().icon : "";
    }
}
