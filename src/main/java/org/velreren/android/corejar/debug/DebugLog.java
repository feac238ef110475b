package org.velreren.android.corejar.debug;

import android.util.Log;

/**
 * The app's debug log. Messages are written only while debug logging is on; the parts of a
 * message are joined without separators, e.g. d(TAG, "size=", 3) logs "size=3".
 */
public class DebugLog {
    private static volatile boolean sIsDebug = false;

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static void v(String tag, Object... msg) {
        if (sIsDebug) {
            Log.v(tag, join(msg));
        }
    }

    public static void d(String tag, Object... msg) {
        if (sIsDebug) {
            Log.d(tag, join(msg));
        }
    }

    public static void i(String tag, Object... msg) {
        if (sIsDebug) {
            Log.i(tag, join(msg));
        }
    }

    public static void w(String tag, Object... msg) {
        if (sIsDebug) {
            Log.w(tag, join(msg));
        }
    }

    public static void e(String tag, Object... msg) {
        if (sIsDebug) {
            Log.e(tag, join(msg));
        }
    }

    public static void log(String tag, Object... msg) {
        d(tag, msg);
    }

    public static void logLifeCycle(String tag, String msg) {
        d(tag, "[lifecycle] ", msg);
    }

    private static String join(Object... msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object part : msg) {
            builder.append(part);
        }
        return builder.toString();
    }
}
