/*
 * Wraps Android SharedPreferences with typed reads and writes against one preference file chosen
 * by name at construction. Every getter returns its default, and every writer does nothing, when
 * the context is null. Each write commits with apply(), which updates memory at once and saves to
 * disk in the background. String lists are stored as a JSON array in one string value, converted
 * by the two static helpers at the end.
 */
package com.velreren.papaqi.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velreren.papaqi.utils.AppLogger;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class BasePrefs {
    /**
     * Names the file used by every accessor; a null or empty name selects the default shared
     * preferences.
     */
    protected String prefName;

    public BasePrefs(String prefName) {
        this.prefName = prefName;
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        if (context != null) {
            return getPreferences(context).getBoolean(key, defValue);
        }
        return defValue;
    }

    public int getInt(Context context, String key, int defValue) {
        if (context != null) {
            return getPreferences(context).getInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(Context context, String key, long defValue) {
        if (context != null) {
            return getPreferences(context).getLong(key, defValue);
        }
        return defValue;
    }

    public String getString(Context context, String key, String defValue) {
        if (context != null) {
            return getPreferences(context).getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Writes straight to the editor instead of through putString, so neither the null replacement
     * nor the debug length check applies.
     */
    public void putStringList(Context context, String key, LinkedList<String> list) {
        if (context != null) {
            String stringList = toJsonString(list);
            getPreferences(context).edit().putString(key, stringList).apply();
        }
    }

    /**
     * Starts from an empty list so that a null context returns one; a missing key reads as "",
     * which parseJsonArray also turns into an empty list.
     */
    public LinkedList<String> getStringList(Context context, String key) {
        LinkedList<String> emptyList = new LinkedList<>();
        if (context != null) {
            String values = getPreferences(context).getString(key, "");
            emptyList = parseJsonArray(values);
        }
        return emptyList;
    }

    public void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            getPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(Context context, String key, int value) {
        if (context != null) {
            getPreferences(context).edit().putInt(key, value).apply();
        }
    }

    public void putLong(Context context, String key, long value) {
        if (context != null) {
            getPreferences(context).edit().putLong(key, value).apply();
        }
    }

    /**
     * Null is stored as an empty string, so a key written here never reads back as null.
     */
    public void putString(Context context, String key, String value) {
        if (context != null) {
            if (value == null) {
                value = "";
            }
            // debug builds reject values longer than 256 characters
            if (AppLogger.isDebugBuild()) {
                if (!TextUtils.isEmpty(value) && value.length() > 256) {
                    throw new IllegalArgumentException("the length of value exceed max limit: 256");
                }
            }
            getPreferences(context).edit().putString(key, value).apply();
        }
    }

    /**
     * defValue is returned only when the context is null; otherwise the result is whether the key
     * exists.
     */
    public boolean containsKey(Context context, String key, boolean defValue) {
        if (context != null) {
            return getPreferences(context).contains(key);
        }
        return defValue;
    }

    public void removeKey(Context context, String key) {
        if (context != null) {
            getPreferences(context).edit().remove(key).apply();
        }
    }

    public SharedPreferences getPreferences(Context context) {
        return getPreferencesByName(context, prefName);
    }

    public SharedPreferences getPreferencesByName(Context context, String prefName) {
        SharedPreferences spf = null;
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // default preferences.
        if (TextUtils.isEmpty(prefName)) {
            spf = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            spf = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return spf;
    }

    /**
     * Each element becomes a JSON string entry, for example a list of a and b becomes ["a","b"].
     */
    public static String toJsonString(LinkedList<String> list) {
        return new JSONArray(list).toString();
    }

    /**
     * Malformed or empty input throws in the JSONArray constructor before anything is added; the
     * exception is printed and the method returns an empty list instead of failing.
     */
    public static LinkedList<String> parseJsonArray(String values) {
        LinkedList<String> list = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(values);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Elements go through toString, so a numeric entry such as 3 comes back as the
                    // string "3".
                    list.add(array.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
