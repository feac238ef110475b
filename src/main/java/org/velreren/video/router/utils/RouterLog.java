/*
 * Android logging helpers that write to Logcat under one fixed tag, only while the DEBUG flag is
 * on. That flag starts from the system's verbose setting for the tag and can be turned on by code.
 * Each of the three log levels builds its text through buildMessage, which prefixes the current
 * thread id and a short caller name.
 */
package org.velreren.video.router.utils;

import android.util.Log;

import java.util.Locale;

/**
 * 日志工具类
 */
public class RouterLog {

    private static final String TAG = "RouterLog";

    // 默认:在启动debug时开启
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void setDebug(boolean debug) {
        // Passing false cannot switch logging off while the system tag is verbose-loggable.
        DEBUG = debug || Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void v(String content, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(content, args));
        }
    }

    public static void d(String content, Object... args) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(content, args));
        }
    }

    public static void e(String content, Object... args) {
        if (DEBUG) {
            Log.e(TAG, buildMessage(content, args));
        }
    }

    private static String buildMessage(String content, Object... args) {
        try {
            // Varargs give an empty array rather than null when no arguments are passed, so
            // formatting still runs; a format error lands in the catch below.
            if (args != null) {
                content = String.format(Locale.US, content, args);
            }

            StackTraceElement[] stackTraces = new Throwable().fillInStackTrace()
                    .getStackTrace();

            String caller = "<unknown>";
            // The search starts past the frames nearest this method.
            for (int i = 2; i < stackTraces.length; i++) {
                Class<?> clazz = stackTraces[i].getClass();
                if (!clazz.equals(RouterLog.class)) {
                    String callerClazzName = stackTraces[i].getClassName();
                    // "org.example.Player$Inner" is cut first to "Player$Inner", then to "Inner".
                    callerClazzName = callerClazzName.substring(callerClazzName
                            .lastIndexOf('.') + 1);
                    callerClazzName = callerClazzName
                            .substring(callerClazzName.lastIndexOf('$') + 1);
                    caller = callerClazzName + "." + stackTraces[i].getMethodName();
                    break;
                }
            }

            // Yields text such as "[12] Inner.onCreate: started".
            return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(),
                    caller, content);
        } catch(Exception ex) {
            return "build Message error!";
        }
    }
}
