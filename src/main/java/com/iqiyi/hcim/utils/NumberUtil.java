package com.iqiyi.hcim.utils;

import android.text.TextUtils;

/**
 * Number parsing that gives 0 for empty or malformed text.
 */
public class NumberUtil {

    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            Logger.warn(e);
            return 0;
        }
    }

    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** A token time is given in seconds or milliseconds; the result is milliseconds. */
    public static long parseTokenTime(String text) {
        long value = parseLong(text);
        return value < 100000000000L ? value * 1000L : value;
    }
}
