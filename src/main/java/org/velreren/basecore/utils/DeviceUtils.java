package org.velreren.basecore.utils;

import android.content.Context;
import android.os.Build;

import org.velreren.context.device.DeviceIdUtils;

public class DeviceUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL : agent;
    }

    public static String getQyId(Context context) {
        return DeviceIdUtils.getQyId(context);
    }
}
