package com.velreren.papaqi.utils;

/** Debug lines made of several parts. */
public class LogUtil {

    public static void log(String tag, Object... parts) {
        AppLogger.logDebug(tag, parts);
    }

    public static void debug(String group, String tag, Object... parts) {
        Object[] all = new Object[parts.length + 1];
        all[0] = tag;
        System.arraycopy(parts, 0, all, 1, parts.length);
        AppLogger.logDebug(group, all);
    }
}
