package com.iqiyi.passportsdk;

import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Static reads of the signed-in user's account (empty strings when nobody is signed in), and the
 * few account flags the pages set.
 */
public final class PassportAccountInfo {
    private static int lastLoginType = -1;
    private static int loginType = -1;
    private static int loginState;
    private static int status;

    private PassportAccountInfo() {
    }

    private static UserInfo.LoginResponse response() {
        UserInfo user = PassportManager.getCurrentUser();
        return user.getLoginType() == UserInfo.LoginType.LOGIN ? user.getLoginResponse() : null;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String getAuthCookie() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(r.authcookie);
    }

    public static String getAuthcookie() {
        return getAuthCookie();
    }

    public static String getCookie() {
        return getAuthCookie();
    }

    public static String getAuthToken() {
        return getAuthCookie();
    }

    public static String getUserId() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(r.getUserId());
    }

    public static String getUid() {
        return getUserId();
    }

    public static String getUserName() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(!TextUtils.isEmpty(r.uname) ? r.uname : r.nickname);
    }

    public static String getUserPhone() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(!TextUtils.isEmpty(r.phone) ? r.phone : r.userPhone);
    }

    public static String getPhone() {
        return getUserPhone();
    }

    public static String getPhoneNumber() {
        return getUserPhone();
    }

    /** The area code of the signed-in user, else the one of the last login. */
    public static String getAreaCode() {
        UserInfo.LoginResponse r = response();
        if (r != null && !TextUtils.isEmpty(r.areaCode)) {
            return r.areaCode;
        }
        return orEmpty(PassportManager.getCurrentUser().getAreaCode());
    }

    public static String getEmail() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(r.email);
    }

    public static String getUserEmail() {
        return getEmail();
    }

    public static String getBoundEmail() {
        return getEmail();
    }

    public static boolean isEmailActivated() {
        UserInfo.LoginResponse r = response();
        return r != null && "1".equals(r.activated);
    }

    public static String getAvatarUrl() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : orEmpty(r.icon);
    }

    /** 1 when the user's phone is bound. */
    public static int getPhoneBindState() {
        return TextUtils.isEmpty(getUserPhone()) ? 0 : 1;
    }

    public static int getBindPhoneState() {
        return getPhoneBindState();
    }

    public static int getBindPhoneStatus() {
        return getPhoneBindState();
    }

    public static int getPhoneStatus() {
        return getPhoneBindState();
    }

    public static int getPhoneVerifyStatus() {
        return getPhoneBindState();
    }

    public static boolean isVip() {
        UserInfo.LoginResponse r = response();
        return r != null && r.vip != null && "1".equals(r.vip.status);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isH5BindPhone() {
        return false;
    }

    /** The picture of a QR login token at the address the page hands (one of the first commit's hidden strings). */
    public static String buildQrImageUrl(String address, String token, int qrType) {
        return PassportManager.resolveUrl(address)
                + "?token=" + token + "&agenttype=" + PassportManager.getConfig().getAgentType() + "&type=" + qrType;
    }

    public static String getBindPhoneUrl() {
        return PassportManager.resolveUrl("https://passport.iqiyi.com/pages/secure/phone/bind.action")
                + "?authcookie=" + getAuthCookie();
    }

    public static String getSettingsUrl() {
        return PassportManager.resolveUrl("https://passport.iqiyi.com/pages/secure/settings.action")
                + "?authcookie=" + getAuthCookie();
    }

    public static void onAuthcookieUpdated() {
        if (PassportManager.isLoggedIn()) {
            PassportManager.setCurrentUser(PassportManager.getCurrentUser());
        }
    }

    public static int getLastLoginType() {
        return lastLoginType;
    }

    public static void setLastLoginType(int type) {
        lastLoginType = type;
    }

    public static void saveLastLoginType(int type) {
        lastLoginType = type;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int type) {
        loginType = type;
    }

    public static int getLoginFlag() {
        return loginType;
    }

    public static int getLoginState() {
        return loginState;
    }

    public static void setLoginState(int state) {
        loginState = state;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }
}
