package com.iqiyi.passportsdk.login;

/** Result of a QR-code token login. */
public final class TokenLoginHelper {
    private TokenLoginHelper() {
    }

    public static class TokenLoginResult {
        public String code;
        public String msg;
        public String authcookie;
    }
}
