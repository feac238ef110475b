package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One shared preference file of the app: a(key, value) writes, b(key, default) reads. */
public final class s {
    private final SharedPreferences prefs;

    private s(Context context) {
        prefs = context.getSharedPreferences("shared_prefs_store", Context.MODE_PRIVATE);
    }

    public static s a(Context context) {
        return new s(context);
    }

    public void a(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String b(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
