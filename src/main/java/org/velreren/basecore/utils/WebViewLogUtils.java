package org.velreren.basecore.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The web views' log file, and a small preferences file of its own.
 */
public class WebViewLogUtils {
    static final String PREFS_FILE = "webview_log_prefs";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isDebug(Activity activity) {
        return DebugLog.isDebug();
    }

    public static boolean isLogEnabled(Context context) {
        return DebugLog.isDebug();
    }

    public static String getLogTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Appends "time message extra" as a line to fileName in the app's files folder. */
    public static void writeLog(String message, String fileName, Context context, String time, String extra) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), fileName), true);
            out.write((time + " " + message + " " + extra + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
