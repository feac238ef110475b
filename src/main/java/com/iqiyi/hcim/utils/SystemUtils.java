package com.iqiyi.hcim.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Network state and sleeping for the log uploader.
 */
public class SystemUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static void sleep(long time, TimeUnit unit) {
        NetworkUtils.sleep(time, unit);
    }
}
