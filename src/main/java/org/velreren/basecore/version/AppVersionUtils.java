package org.velreren.basecore.version;

import android.text.TextUtils;

import org.velreren.basecore.utils.AppUtils;
import org.velreren.context.ContextHolder;

public class AppVersionUtils {

    /** Whether the app's version name can be read. */
    public static boolean isVersionPresent() {
        return ContextHolder.appContext != null
                && !TextUtils.isEmpty(AppUtils.getVersionName(ContextHolder.appContext));
    }
}
