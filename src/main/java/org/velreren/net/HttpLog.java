package org.velreren.net;

import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Log of the HTTP library. d(format, args...) formats with String.format.
 */
public class HttpLog {
    public static final String TAG = "HttpLog";
    public static boolean DEBUG = DebugLog.isDebug();

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, args.length == 0 ? format : String.format(format, args));
        }
    }
}
