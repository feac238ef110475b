package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named preference files: put(...) writes, get(...) reads with a default,
 * putDefault(...) writes to the default file. A null context reads as the default and writes nothing.
 */
public final class PrefFileUtils {
    private static final String DEFAULT_FILE = "default_sharePreference";

    private PrefFileUtils() {
    }

    private static SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName == null ? DEFAULT_FILE : prefName, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value, String prefName) {
        if (context != null) {
            prefs(context, prefName).edit().putString(key, value).apply();
        }
    }

    public static void put(Context context, String key, int value, String prefName) {
        if (context != null) {
            prefs(context, prefName).edit().putInt(key, value).apply();
        }
    }

    public static void put(Context context, String key, boolean value, String prefName) {
        if (context != null) {
            prefs(context, prefName).edit().putBoolean(key, value).apply();
        }
    }

    public static void put(Context context, String key, long value, String prefName) {
        if (context != null) {
            prefs(context, prefName).edit().putLong(key, value).apply();
        }
    }

    public static String get(Context context, String key, String defValue, String prefName) {
        return context == null ? defValue : prefs(context, prefName).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue, String prefName) {
        return context == null ? defValue : prefs(context, prefName).getInt(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue, String prefName) {
        return context == null ? defValue : prefs(context, prefName).getBoolean(key, defValue);
    }

    public static long get(Context context, String key, long defValue, String prefName) {
        return context == null ? defValue : prefs(context, prefName).getLong(key, defValue);
    }

    public static void putDefault(Context context, String key, String value) {
        put(context, key, value, DEFAULT_FILE);
    }
}
