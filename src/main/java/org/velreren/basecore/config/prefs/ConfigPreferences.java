package org.velreren.basecore.config.prefs;

import android.content.Context;

/**
 * 配置项存储（"config_prefs"）
 */
public class ConfigPreferences {
    private static final String NAME = "config_prefs";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
