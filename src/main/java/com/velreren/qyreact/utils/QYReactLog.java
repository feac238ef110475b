/*
 * Routes log calls to an IQYReactLogger installed through setLogger. When none is installed, the
 * deprecated single-String methods fall back to android.util.Log under the tag "QYReact", while
 * the varargs methods drop their messages. A call with exactly one String argument picks the
 * String overload, so it still reaches Logcat.
 */
package com.velreren.qyreact.utils;

import android.util.Log;

public class QYReactLog {

    private final static String TAG = "QYReact";

    private static IQYReactLogger log;

    private QYReactLog()
    {
    }

    public static void setLogger(IQYReactLogger log) {
        QYReactLog.log = log;
    }

    @Deprecated
    public static void e(String log) {
        if (QYReactLog.log != null) {
            QYReactLog.log.e(log);
        } else {
            Log.e(TAG, log);
        }
    }

    @Deprecated
    public static void i(String log) {
        if (QYReactLog.log != null) {
            QYReactLog.log.i(log);
        } else {
            Log.i(TAG, log);
        }
    }

    @Deprecated
    public static void d(String log) {
        if (QYReactLog.log != null) {
            QYReactLog.log.d(log);
        } else {
            Log.d(TAG, log);
        }
    }

    public static void e(Object...msgs) {
        if (log != null) {
            log.e(msgs);
        }
    }

    public static void i(Object...msgs) {
        if (log != null) {
            log.i(msgs);
        }
    }

    public static void d(Object...msgs) {
        if (log != null) {
            log.d(msgs);
        }
    }
}
