package com.android.share.opengles;

import android.util.Log;

/**
 * Log output of the GL and ffmpeg wrappers.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
