package com.velreren.papaqi.login;

/** What the IM login needs from the signed-in user: id, session and token. */
public final class LoginUserInfo {
    private LoginUserInfo() {
    }

    public static String getUserId() {
        return LoginManager.getUserUid();
    }

    /** The passport session: the authcookie. */
    public static String getSessionId() {
        return LoginManager.getUserCookie();
    }

    public static String getToken() {
        return LoginManager.getAuthToken();
    }
}
