package org.velreren.basecore.storage.prefs;

import android.content.Context;

/**
 * 读取 "default_sharePreference" 中的值
 */
public class SharedPreferencesUtils {

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
