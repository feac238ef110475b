package com.iqiyi.hcim.utils;

import android.content.Context;

/**
 * Values the app keeps in its own default preferences.
 */
public class PrefsUtils {

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
