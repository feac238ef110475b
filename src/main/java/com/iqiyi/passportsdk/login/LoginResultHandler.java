package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.model.UserInfo;

/** Finishes a login the server has granted: the user's data is fetched or taken, and saved. */
public final class LoginResultHandler {
    private static final LoginResultHandler INSTANCE = new LoginResultHandler();

    private LoginResultHandler() {
    }

    public static LoginResultHandler getInstance() {
        return INSTANCE;
    }

    /** The device fingerprint sent with login requests. */
    public String getFingerprint() {
        return PassportManager.getConfig().getDfp();
    }

    public void setLoginType(int type) {
        PassportAccountInfo.setLoginType(type);
    }

    /** A new authcookie from the server: the user behind it is fetched and signed in. */
    public void processLoginData(String authcookie) {
        if (!TextUtils.isEmpty(authcookie)) {
            PassportManager.fetchUserInfo(authcookie, null);
        }
    }

    /** The login response carries the user: it is signed in as it is. */
    public void onLoginSuccess(UserInfo.LoginResponse response, String account, String password, boolean remember) {
        PassportManager.onLoginSuccess(response);
    }

    public void completeLogin(UserInfo.LoginResponse response, String account, String password, boolean remember,
                              Object extra, ActionCallback callback) {
        onLoginSuccess(response, account, password, remember);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Whether the signed-in user's phone is bound: success when it is, failure when not. */
    public void checkPhoneStatus(ActionCallback callback) {
        if (callback == null) {
            return;
        }
        if (PassportAccountInfo.getPhoneBindState() == 1) {
            callback.onSuccess();
        } else {
            callback.onFailure(null, null);
        }
    }
}
