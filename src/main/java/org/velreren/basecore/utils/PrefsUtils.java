package org.velreren.basecore.utils;

import android.content.Context;

/** Strings of the app's default preference file. */
public final class PrefsUtils {
    private PrefsUtils() {
    }

    public static String getString(Context context, String key, String defValue) {
        return PrefFileUtils.get(context, key, defValue, null);
    }
}
