package com.iqiyi.passportsdk.bean;

import android.app.Activity;

import com.iqiyi.passportsdk.PassportManager;

/** Whether QQ sign-in can go through the QQ SDK (the QQ app) or the QQ web page. */
public final class QqSupport {
    private QqSupport() {
    }

    public static boolean isSdkSupported() {
        return isQqInstalled(PassportManager.getContext());
    }

    public static boolean isWebSupported() {
        return true;
    }

    public static boolean canWebLogin(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    static boolean isQqInstalled(android.content.Context context) {
        try {
            return context != null && context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
