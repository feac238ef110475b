package com.iqiyi.hcim.utils;

import android.util.Log;

import com.iqiyi.hcim.message.ChatMessages;

/**
 * Log of the IM SDK. Debug lines are written only when the SDK is configured with debug on;
 * warnings and errors always are.
 */
public class Logger {

    private static final String TAG = "HCIM";
    private static boolean debug = false;
    private static String deviceInfo = "";

    public static void configure(boolean debugEnabled, String info) {
        debug = debugEnabled;
        deviceInfo = info;
        d("Logger configure, device: " + info);
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + ", " + msg);
    }

    public static void info(String tag, String key, String value) {
        Log.i(TAG, tag + ", " + key + ": " + value);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, "error", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void exception(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e(TAG, msg + ", " + t.getClass().getSimpleName() + ": " + t.getMessage());
    }

    public static void logThrowable(Throwable t) {
        Log.e(TAG, "throwable", t);
    }

    public static void printException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public static void logFormat(String format, Object... args) {
        d(String.format(format, args));
    }

    public static void dumpPacket(ChatMessages.Packet packet) {
        if (debug) {
            Log.d(TAG, "Packet: " + packet);
        }
    }
}
