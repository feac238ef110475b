/*
 * Logging front end that writes everything under the single tag "VideoCapture" and puts per-call
 * tags into the message as "[tag] ". Output is enabled when the platform reports that tag loggable
 * at VERBOSE, or when the app's BuildConfig.DEBUG is true; the latter is found once by reflection
 * and cached. Every method returns -1 when logging is off or the input is null, and otherwise
 * returns the platform log call's result.
 */
package com.velreren.papaqi.videocapture.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Logger {
    private static String TAG = "VideoCapture";
    /**
     * null means the BuildConfig lookup has not run yet; after the first resolveDebugFlag call it
     * holds the cached answer.
     */
    private static Boolean debugEnabled = null;

    /**
     * 决定是否打印Log标志位
     */
    public static boolean isLoggingEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE) || resolveDebugFlag();
    }

    public static int logDebug(String message) {
        return isLoggingEnabled() && message != null ? Log.d(TAG, message) : -1;
    }

    public static int logError(String message) {
        return isLoggingEnabled() && message != null ? Log.e(TAG, message) : -1;

    }

    public static int logDebugWithTag(String tag, String message) {
        // Example: logDebugWithTag("ZipUtils", "done") writes "[ZipUtils] done" at debug level
        // under "VideoCapture".
        return isLoggingEnabled() && message != null ? logDebug(makeFormattedMessageWithTag(tag, message)) : -1;
    }

    public static int logErrorWithTag(String tag, String message) {
        return isLoggingEnabled() && message != null ? logError(makeFormattedMessageWithTag(tag, message)) : -1;
    }

    public static int logDebugFormatted(String tag, Object... parts) {
        return isLoggingEnabled() && parts != null ?  logDebug(makeFormattedMessageWithTag(tag, joinObjects(parts))) : -1;
    }

    private static String makeFormattedMessageWithTag(String tag, String message) {
        return "[" + tag + "] " + message;
    }

    private static String joinObjects(Object... parts) {
        String out = "";
        if (parts == null ||  parts.length <= 0) return out;
        else {
            StringBuilder strBuilder = new StringBuilder();
            // Nulls are skipped and no separator is added: ("a", null, 3) joins to "a3".
            for (Object part : parts) {
                if (part != null)
                    strBuilder.append(part.toString());
            }
            out = strBuilder.toString();
        }
        return out;
    }

    public static int logErrorWithThrowable(String tag, String message, Throwable tr) {
        return isLoggingEnabled() && message != null ? Log.e(TAG, makeFormattedMessageWithTag(tag, message), tr) : -1;
    }

    /**
     *验证当前程序是否为debug版本,仅在第一次调用比较费时，后面都走缓存。
     */
    public static boolean resolveDebugFlag() {
        if (debugEnabled != null)
            return debugEnabled;
        try {
            // Finds the running package name through ActivityThread, then loads that package's
            // BuildConfig and reads its static DEBUG field.
            Class bundleClazz = Class.forName("android.app.ActivityThread");
            Method staticMethod = bundleClazz.getMethod("currentPackageName");
            String packageName = (String) staticMethod.invoke(null);
            Class clazz = Class.forName(packageName + ".BuildConfig" );
            Field field = clazz.getField("DEBUG");
            field.setAccessible(true);
            debugEnabled = (Boolean) field.getBoolean(null);
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message != null && message.contains("BuildConfig")) {
                // BuildConfig could not be resolved, so set debug flag to false
                debugEnabled = false;
            } else {
                //other exception, will set debug flag true, to print log
                debugEnabled = true;
            }
        }
        return debugEnabled;
    }

}
