package com.iqiyi.passportsdk;

/** The last login type, as the third-party login handler keeps it. */
public final class PassportAccountInfoHolder {
    private PassportAccountInfoHolder() {
    }

    public static int getLastLoginType() {
        return PassportAccountInfo.getLastLoginType();
    }

    public static void setLastLoginType(int type) {
        PassportAccountInfo.setLastLoginType(type);
    }
}
