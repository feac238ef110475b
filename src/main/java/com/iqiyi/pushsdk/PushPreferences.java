/*
 * Thin static wrapper over Android SharedPreferences: every getter and setter goes to the private
 * file named "PushSharePreference", and each write is committed synchronously before the method
 * returns.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PushPreferences {
    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // commit blocks until the value is written to disk; its success flag is discarded.
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPreferencesByName(context, "PushSharePreference");
    }

    public static SharedPreferences getPreferencesByName(Context context, String preferencesName) {
        // An empty or null name falls back to the app's default preferences; mode 0 is
        // MODE_PRIVATE.
        return TextUtils.isEmpty(preferencesName) ? PreferenceManager.getDefaultSharedPreferences(context) :
                context.getSharedPreferences(preferencesName, 0);
    }
}
