/*
 * Keeps the signed-in user's uid, nickname and auth cookie in the common preferences under fixed
 * keys, using the app-wide context. Login state comes only from the stored cookie. Each getter
 * returns 0 or "" when nothing was stored or the context is null.
 */
package com.iqiyi.x_imsdk.core.user;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.prefs.CommonPrefs;
import com.iqiyi.x_imsdk.core.utils.DebugLog;
import com.iqiyi.x_imsdk.core.utils.NumberUtils;

/**
 * 用户态管理
 */
public class UserInfoUtils {

    /*******************账号******************/
    public static void saveUserInfo(String uid, String nickname, String authCookie) {
        DebugLog.debug("IMUserInfoUtils", "uid", uid);
        DebugLog.debug("IMUserInfoUtils", "userName", nickname);
        // Only "***" or "" is logged, showing whether a cookie was given without showing it.
        DebugLog.debug("IMUserInfoUtils", "authCookie", TextUtils.isEmpty(authCookie) ? "" : "***");
        // A missing or non-numeric uid is stored as 0, the same value getUid returns when none was
        // saved.
        saveUid(NumberUtils.parseLong(uid));
        // In a debug build a nickname or cookie over 256 characters makes putString throw, leaving
        // the uid saved but later fields unsaved.
        saveNickname(nickname);
        saveAuthCookie(authCookie);
    }

    /*******************uid******************/
    public static void saveUid(long uid) {
        CommonPrefs.getInstance().putLong(getAppContext(), "com_uid", uid);
    }

    public static long getUid() {
        return CommonPrefs.getInstance().getLong(getAppContext(), "com_uid", 0L);
    }

    /*******************nickname******************/
    public static void saveNickname(String nickname) {
        CommonPrefs.getInstance().putString(getAppContext(), "com_nickname", nickname);
    }

    public static String getNickname() {
        return CommonPrefs.getInstance().getString(getAppContext(), "com_nickname", getEmptyValue());
    }

    /*******************authcookie******************/
    public static void saveAuthCookie(String authCookie) {
        CommonPrefs.getInstance().putString(getAppContext(), "com_authcookie", authCookie);
    }

    public static String getAuthCookie() {
        return CommonPrefs.getInstance().getString(getAppContext(), "com_authcookie", getEmptyValue());
    }

    /*******************atoken******************/
    public static String getAtoken() {
        return CommonPrefs.getInstance().getString(getAppContext(), "com_atoken", getEmptyValue());
    }

    public static boolean isLoggedIn() {
        // Saving a null or empty cookie counts as logged out, since it is stored as "".
        return !TextUtils.isEmpty(getAuthCookie());
    }

    private static Context getAppContext() {
        return AppContext.getContext();
    }

    public static String getEmptyValue(){
        return "";
    }
}
