package org.velreren.basecore.utils;

import android.app.Activity;
import android.content.Context;

public class AppUtils {

    /** The app's versionName, "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            return "";
        }
    }

    public static String getAppVersion(Activity activity) {
        return getVersionName(activity);
    }
}
