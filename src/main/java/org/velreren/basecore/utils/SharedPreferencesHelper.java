package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences by module: each module has a file of its own; without one, the default file of
 * PreferenceUtils.
 */
public class SharedPreferencesHelper {

    public static String get(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PreferenceUtils.DEFAULT_FILE, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /** Writes at once when commit is true, else in the background. */
    public static void save(Context context, String key, String value, String module, boolean commit) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(module == null ? PreferenceUtils.DEFAULT_FILE : module,
                        Context.MODE_PRIVATE).edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
