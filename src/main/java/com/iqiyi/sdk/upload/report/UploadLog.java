package com.iqiyi.sdk.upload.report;

import android.util.Log;

/**
 * Log output of the upload sdk.
 */
public class UploadLog {
    private static final String TAG = "UploadSDK";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(TAG + "-" + tag, String.valueOf(msg));
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(TAG + "-" + tag, String.valueOf(msg));
    }
}
