package com.velreren.papaqi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.velreren.context.ContextHolder;
import org.velreren.context.device.DeviceIdUtils;

/** This device's ids and the app's version, read through the application context. */
public class DeviceInfo {

    private static Context context() {
        return ContextHolder.appContext;
    }

    public static String getDeviceId() {
        return context() == null ? "" : DeviceIdUtils.getDeviceId(context());
    }

    public static String getUniqueId() {
        return getDeviceId();
    }

    public static String getQyId() {
        return context() == null ? "" : DeviceIdUtils.getQyId(context());
    }

    public static String getVersionName() {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getBusinessVersion() {
        return getVersionName();
    }

    /** What the IM client takes as this device's unique id (LoginUtils hands it on as such). */
    public static String getServerUrl() {
        return getUniqueId();
    }
}
