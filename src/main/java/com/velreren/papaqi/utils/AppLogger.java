/*
 * Wraps Android's Log with one fixed tag and a gate that lets messages through only in a debug
 * build or when that tag is loggable at verbose level. Tagged and varargs overloads build a "[tag]
 * " prefix and pass the text to the plain one-argument methods, which check the gate again and
 * make the Log call. Each logging method returns what Log returned, or -1 when nothing was
 * written. Whether the build is debug is read once by reflection and cached for the rest of the
 * process.
 */
package com.velreren.papaqi.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

public class AppLogger {

    /**-- static fields --*/
    private static String TAG = "PaPaQi";

    /**
     * Cached debug result, where null means not read yet; once set it is never reset, so the first
     * answer holds for the life of the process.
     */
    private static Boolean debugFlag = null;

    /**-- 调试开关 --*/
    public static boolean isDebugBuild() {
        return readBuildConfigDebug();
    }

    /**-- 日志信息的控制入口函数--*/
    public static boolean isLoggingEnabled() {
        // Either condition is enough, so a release build still logs if the tag is made loggable at
        // verbose level at runtime.
        return isDebugBuild() || Log.isLoggable(TAG, Log.VERBOSE);
    }

    /**-- Info 日志接口 --*/
    public static int logInfo(String msg) {
        if (isLoggingEnabled() && msg != null) {
            return Log.i(TAG, msg);
        }
        return -1;
    }

    /**-- Debug 日志接口 --*/
    public static int logDebug(String msg) {
        if (isLoggingEnabled() && msg != null) {
            return Log.d(TAG, msg);
        }
        return -1;
    }

    /**-- Error 日志接口--*/
    public static int logError(String msg) {
        if (isLoggingEnabled() && msg != null) {
            // Error messages pass a second check, that the tag is loggable at ERROR, on top of the
            // general gate; otherwise -1 is returned.
            if (Log.isLoggable(TAG, Log.ERROR)) {
                return Log.e(TAG, msg);
            }
        }
        return -1;
    }

    /**-- Warn 日志接口--*/
    public static int logWarn(String msg) {
        if (isLoggingEnabled() && msg != null) {
            return Log.w(TAG, msg);
        }
        return -1;
    }

    /**-- Verbose 日志接口--*/
    public static int logVerbose(String msg) {
        if (isLoggingEnabled() && msg != null) {
            return Log.v(TAG, msg);
        }
        return -1;
    }

    /**-- Verbose 日志接口--*/
    public static int logVerbose(String tag1, String msg) {
        if (isLoggingEnabled() && msg != null) {
            // The two-argument overloads delegate to the one-argument ones, so the gate runs
            // twice; tag1 "Net" and msg "up" log "[Net] up".
            return logVerbose("[" + tag1 + "] " + msg);
        }
        return -1;
    }

    /**-- Debug 日志接口--*/
    public static int logDebug(String tag1, String msg) {
        if (isLoggingEnabled() && msg != null) {
            return logDebug("[" + tag1 + "] " + msg);
        }
        return -1;
    }

    /**-- Info 日志接口--*/
    public static int logInfo(String tag1, String msg) {
        if (isLoggingEnabled() && msg != null) {
            return logInfo("[" + tag1 + "] " + msg);
        }
        return -1;
    }

    /**-- Warn 日志接口--*/
    public static int logWarn(String tag1, String msg) {
        if (isLoggingEnabled() && msg != null) {
            return logWarn("[" + tag1 + "] " + msg);
        }
        return -1;
    }

    /**-- Error 日志接口--*/
    public static int logError(String tag1, String msg) {
        if (isLoggingEnabled() && msg != null) {
            return logError("[" + tag1 + "] " + msg);
        }
        return -1;
    }

    /**-- Verbose 日志接口--*/
    public static int logVerbose(String tag, Object... args) {
        // The varargs overloads skip only a null array; an empty array or all-null elements still
        // log the bare prefix, since joinArgs then yields an empty string.
        if (isLoggingEnabled() && args != null) {
            return logVerbose("[" + tag + "] "
                    + joinArgs(args));
        }
        return -1;
    }

    /**-- Debug 日志接口--*/
    public static int logDebug(String tag, Object... args) {
        if (isLoggingEnabled() && args != null) {
            return logDebug("[" + tag + "] "
                    + joinArgs(args));
        }
        return -1;
    }

    /**-- Info 日志接口--*/
    public static int logInfo(String tag, Object... args) {
        if (isLoggingEnabled() && args != null) {
            return logInfo("[" + tag + "] "
                    + joinArgs(args));
        }
        return -1;
    }

    /**-- Warn 日志接口--*/
    public static int logWarn(String tag, Object... args) {
        if (isLoggingEnabled() && args != null) {
            return logWarn("[" + tag + "] "
                    + joinArgs(args));
        }
        return -1;
    }

    /**-- Error 日志接口--*/
    public static int logError(String tag, Object... args) {
        if (isLoggingEnabled() && args != null) {
            return logError("[" + tag + "] "
                    + joinArgs(args));
        }
        return -1;
    }

    /**-- 处理字符串的拼接 --*/
    private static String joinArgs(Object... args) {
        // Appends each non-null element's toString with no separator and drops nulls, so ("id=",
        // 5, null, "!") gives "id=5!".
        String msg = "";
        if (args != null && args.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (Object obj : args) {
                if (obj != null) {
                    builder.append(obj.toString());
                }
            }
            msg = builder.toString();
        }
        return msg;
    }

    /**-- Debug 日志接口 --*/
    public static int logDebugWithThrowable(String tag, String msg, Throwable throwable) {
        if (isLoggingEnabled() && msg != null) {
            // Log gets the fixed TAG while the caller's tag goes into the message prefix; the
            // throwable is handed to Log, which appends its stack trace.
            return Log.d(TAG, "[" + tag + "] " + msg, throwable);
        }
        return -1;
    }

    /**-- Error 日志接口--*/
    public static int logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        if (isLoggingEnabled() && msg != null) {
            return Log.e(TAG, "[" + tag + "] " + msg, throwable);
        }
        return -1;
    }

    /**
     * Gets the running package's name from ActivityThread.currentPackageName by reflection, loads
     * that package's BuildConfig class and reads its static DEBUG field.
     */
    private static boolean readBuildConfigDebug() {
        if (debugFlag != null) {
            return debugFlag;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object pkgCurret = activityThreadClass.getMethod("currentPackageName").invoke(null, (Object[]) null);
            Class<?> buildConfigClass = Class.forName(pkgCurret + ".BuildConfig");
            Field debugField = buildConfigClass.getField("DEBUG");
            debugField.setAccessible(true);
            debugFlag = debugField.getBoolean(null);
        } catch (Throwable ex) {
            String msg = ex.getMessage();
            if ((msg != null) && (msg.contains("BuildConfig"))) {
                debugFlag = Boolean.valueOf(false);
            } else {
                debugFlag = Boolean.valueOf(true);
            }
        }
        return debugFlag.booleanValue();
    }

    /**
     * Exceptions are written at warn level with their message only, no stack trace; one whose
     * message is null is dropped.
     */
    public static void logException(Exception e) {
        if (e != null && e.getMessage() != null) {
            logWarn(e.getMessage());
        }
    }

    public static void logException(String tag, Exception e) {
        if (e != null && e.getMessage() != null) {
            // A null or empty tag falls back to the untagged form instead of printing an empty or
            // "null" prefix.
            if (!TextUtils.isEmpty(tag)) {
                logWarn(tag, e.getMessage());
            } else {
                logWarn(e.getMessage());
            }
        }
    }

    public static void logException(String tag, Throwable t) {
        if (t != null && t.getMessage() != null) {
            if (!TextUtils.isEmpty(tag)) {
                logWarn(tag, t.getMessage());
            } else {
                logWarn(t.getMessage());
            }
        }
    }

    public static void logException(Throwable t) {
        if (t != null && t.getMessage() != null) {
            logWarn(t.getMessage());
        }
    }

    /**
     * messageBody must not be null, as its length is read unguarded. A body over 3000 characters
     * is logged at verbose in slices: 7000 characters loop i from 0 to 7000/3000 = 2, giving
     * [0,3000), [3000,6000) and [6000,7000).
     */
    public static void logLongMessage(String tag, String messageBody) {
        int longMeeageThreshold = 3000;    //logcat输出大小的临界值
        if (messageBody.length() > longMeeageThreshold) {
            for (int i = 0; i <= messageBody.length() / longMeeageThreshold; i++) {
                int start = i * longMeeageThreshold;
                int end = (i + 1) * longMeeageThreshold;
                end = end > messageBody.length() ? messageBody.length() : end;
                AppLogger.logVerbose(tag, messageBody.substring(start, end));
            }
        } else {
            AppLogger.logVerbose(tag, messageBody);
        }
    }
}
