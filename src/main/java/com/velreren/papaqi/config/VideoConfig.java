/*
 * Fixes video dimensions and bitrates at class load, picking the larger values on Android 5.0
 * (Lollipop) and later and the smaller ones before it. Three mutable flags default to off.
 */
package com.velreren.papaqi.config;

import android.os.Build;

public class VideoConfig {
    /**
     * On newer devices preview is 720x960, a 3:4 frame, while recording and export both use
     * 720x1280, which is 9:16.
     */
    public static final int PREVIEW_WIDTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 720 : 480;
    public static final int PREVIEW_HEIGHT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 960 : 640;
    public static final int RECORD_WIDTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 720 : 480;
    public static final int RECORD_HEIGHT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1280 : 848;
    public static final int EXPORT_WIDTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 720 : 480;
    public static final int EXPORT_HEIGHT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1280 : 848;
    public static boolean DEBUG_ENABLED = false;

    /**
     * High and max are equal on both branches; older devices get the lower numbers.
     */
    public static final int LOW_BITRATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3000000 : 2000000;
    public static final int HIGH_BITRATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3600000 : 3000000;
    public static final int MAX_BITRATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 3600000 : 3000000;

    public static boolean HW_ENCODE_ENABLED = false;
    public static boolean SOFT_ENCODE_ENABLED = false;
}
