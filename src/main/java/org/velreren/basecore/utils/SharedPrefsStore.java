package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One shared preference file of the app: putString(key, value) writes, getString(key, default) reads. */
public final class SharedPrefsStore {
    private final SharedPreferences prefs;

    private SharedPrefsStore(Context context) {
        prefs = context.getSharedPreferences("shared_prefs_store", Context.MODE_PRIVATE);
    }

    public static SharedPrefsStore of(Context context) {
        return new SharedPrefsStore(context);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
