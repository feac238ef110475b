/*
 * Wraps SharedPreferences reads and writes for the file named by prefsName, reopening it through
 * getPreferences on each call. A null context makes reads return the default and makes writes do
 * nothing.
 */
package com.iqiyi.x_imsdk.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.utils.DebugLog;

/**
 * 基于SharedPreferences基类
 */
public class PrefsStore {
    protected String prefsName;

    public PrefsStore(String prefsName){
        this.prefsName = prefsName;
    }

    public long getLong(Context context, String key, long defValue) {
        return context != null ? getPreferences(context).getLong(key, defValue) : defValue;
    }

    public String getString(Context context, String key, String defValue) {
        return context != null ? getPreferences(context).getString(key, defValue) : defValue;
    }

    public void putLong(Context context, String key, long value) {
        if (context != null) {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // get right after sees the new value.
            getPreferences(context).edit().putLong(key, value).apply();
        }
    }

    /**
     * Null is stored as "", so a later getString returns "" rather than its default.
     */
    public void putString(Context context, String key, String value) {
        if (context != null) {
            if (value == null) {
                value = "";
            }
            // 调试模式下检测value的长度
            if (DebugLog.isEnabled() && !TextUtils.isEmpty(value) && value.length() > 256) {
                throw new IllegalArgumentException("the length of value exceed max limit: 256");
            }
            getPreferences(context).edit().putString(key, value).apply();
        }
    }

    public SharedPreferences getPreferences(Context context) {
        return this.openPreferences(context, prefsName);
    }

    public SharedPreferences openPreferences(Context context, String name) {
        // A null or empty name selects the app's default preferences file.
        return TextUtils.isEmpty(name)
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
