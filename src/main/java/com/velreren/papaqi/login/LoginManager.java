package com.velreren.papaqi.login;

import com.iqiyi.passportsdk.model.PassportExBean;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Every call queries the passport module afresh, so nothing is cached. A reply of an unexpected
 * type throws ClassCastException.
 */
public class LoginManager {

    public static boolean isLoggedIn() {
        Communication communication = ModuleManager.getInstance().getPassportModule();
        // Unboxing a null reply into boolean throws NullPointerException, so the module must
        // always answer this key with a Boolean.
        return (Boolean) communication.getMessage(PassportExBean.create(100));
    }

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
}
