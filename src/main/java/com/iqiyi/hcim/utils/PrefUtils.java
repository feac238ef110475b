package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the HTTP side of the IM SDK reads: the logged in account, the host environment, the
 * date tag of the last command sync and the last log upload.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hcim_prefs", Context.MODE_PRIVATE);
    }

    public static String getUid(Context context) {
        return AccountStore.getUserId(context);
    }

    public static String getAuthToken(Context context) {
        return AccountStore.getToken(context);
    }

    public static String getHostEnv(Context context) {
        return prefs(context).getString("hostEnv", "");
    }

    public static String getDateTag(Context context) {
        return prefs(context).getString("dateTag", "");
    }

    public static void saveDateTag(Context context, String dateTag) {
        prefs(context).edit().putString("dateTag", dateTag).apply();
    }

    public static long getLastUploadTime(Context context) {
        return prefs(context).getLong("lastUploadTime", 0L);
    }

    public static void setLastUploadTime(Context context, long time) {
        prefs(context).edit().putLong("lastUploadTime", time).apply();
    }
}
