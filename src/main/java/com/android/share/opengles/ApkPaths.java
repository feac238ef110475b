package com.android.share.opengles;

import android.content.Context;

/**
 * Path of the installed apk, which the native editor reads its bundled resources from.
 */
public class ApkPaths {
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
