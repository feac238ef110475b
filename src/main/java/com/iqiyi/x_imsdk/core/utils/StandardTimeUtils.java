/*
 * Keeps a reference clock as an offset from the device clock, stored in the common preferences.
 */
package com.iqiyi.x_imsdk.core.utils;

import android.content.Context;

import com.iqiyi.x_imsdk.core.init.CoreInitializer;
import com.iqiyi.x_imsdk.core.prefs.CommonPrefs;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 标准时间工具类
 *
 */
public class StandardTimeUtils {
    static private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static void init(Context context) {
        CoreInitializer.init(context);
    }

    /**
     * 获取标准时间
     */
    public static long getStandardTime(Context context) {
        return getTimeDiff(context) + System.currentTimeMillis();
    }

    public static void setStandardTime(Context context, long standardTime) {
        // If the reference reads 1,000,500 while the device reads 1,000,000, the stored offset is
        // 500, and a later local 2,000,000 reads back as 2,000,500.
        CommonPrefs.getInstance().putLong(context, "com_standard_time_diff", standardTime - System.currentTimeMillis());
    }

    public static long getTimeDiff(Context context) {
        // With no stored offset or a null context this is 0, so standard time equals device time.
        return CommonPrefs.getInstance().getLong(context, "com_standard_time_diff", 0L);
    }

}
