package org.velreren.basecore.storage.prefs;

import android.content.Context;

/**
 * 按名称访问 SharedPreferences；不指定名称时用 "default_sharePreference"
 */
public class PreferenceStore {
    private static final String DEFAULT_NAME = "default_sharePreference";
    private static volatile PreferenceStore instance;
    private final Context context;

    private PreferenceStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
