/*
 * Wraps android.util.Log behind a debug switch, which is read by reflection from the running app's
 * BuildConfig.DEBUG and then cached. Every method returns -1 when the switch is off or the message
 * is null, and otherwise returns the result of the matching Log call under one fixed tag. The
 * prefix overloads build "[prefix] message" and delegate to the single-string forms, and the
 * varargs overloads join their arguments first.
 */
package com.iqiyi.x_imsdk.core.utils;

import android.util.Log;

import java.lang.reflect.Field;

public final class DebugLog {

    private static String tag = "PaoPao";
    /**
     * Null means not yet resolved. After resolveDebugFlag first succeeds or fails, it holds the
     * answer for the rest of the process.
     */
    private static Boolean debugFlag = null;

    public static boolean isEnabled() {
        return resolveDebugFlag();
    }

    public static int info(String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg == null) {
            return -1;
        }

        return Log.i(tag, msg);
    }

    public static int debug(String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg == null) {
            return -1;
        }

        return Log.d(tag, msg);
    }

    public static int error(String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg == null) {
            return -1;
        }

        return Log.e(tag, msg);
    }

    public static int warn(String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg == null) {
            return -1;
        }
        return Log.w(tag, msg);
    }


    public static int debug(String prefix, String msg) {
        if (!isEnabled()) {
            return -1;
        }

        if (msg != null) {
            // A null prefix still logs, as "[null] msg".
            return debug("[" + prefix + "] " + msg);
        }

        return -1;
    }

    public static int info(String prefix, String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return info("[" + prefix + "] " + msg);
        }

        return -1;
    }

    public static int warn(String prefix, String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return warn("[" + prefix + "] " + msg);
        }
        return -1;
    }

    public static int error(String prefix, String msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return error("[" + prefix + "] " + msg);
        }
        return -1;
    }

    public static int debug(String prefix, Object... msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return debug("[" + prefix + "] " + joinArgs(msg));
        }

        return -1;
    }

    public static int info(String prefix, Object... msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return info("[" + prefix + "] " + joinArgs(msg));
        }

        return -1;
    }


    public static int error(String prefix, Object... msg) {
        if (!isEnabled()) {
            return -1;
        }
        if (msg != null) {
            return error("[" + prefix + "] " + joinArgs(msg));
        }
        return -1;
    }

    /**
     * Concatenates arguments with no separator and skips nulls, so ("uid", null, 42) becomes
     * "uid42". An empty array gives "".
     */
    private static String joinArgs(Object... msg) {
        if (msg == null || msg.length <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (Object argument : msg) {
            if (msg == null || argument == null) {
                continue;
            }

            sb.append(argument.toString());
        }

        return sb.toString();
    }

    public static boolean resolveDebugFlag() {
        if (debugFlag != null) {
            return debugFlag;
        }
        try {
            // Reads the running package name from the framework's ActivityThread class, then loads
            // that package's BuildConfig and reads its static DEBUG field.
            String name = (String) Class.forName("android.app.ActivityThread")
                    .getMethod("currentPackageName")
                    .invoke(null, (Object[]) null);
            final Class<?> cls = Class
                    .forName(name + ".BuildConfig");
            final Field field = cls.getField("DEBUG");
            field.setAccessible(true);
            debugFlag = field.getBoolean(null);
        } catch (Throwable alwaysPrint) {
            // A failure whose message mentions BuildConfig, such as that class not being found,
            // turns logging off, and any other failure turns it on. Either way the result is
            // cached, so later calls skip the reflection.
            String msg = alwaysPrint.getMessage();
            if (msg != null && msg.contains("BuildConfig"))
                debugFlag = false;
            else
                debugFlag = true;
        }
        return debugFlag;
    }
}
