package org.velreren.basecore.utils;

import android.content.Context;

import org.velreren.context.ContextHolder;

/** The app's version name ("" when unknown). */
public final class VersionUtils {
    private VersionUtils() {
    }

    public static String getVersionName() {
        Context context = ContextHolder.appContext;
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
