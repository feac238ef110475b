package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether the app holds a runtime permission (always true below Android 6). */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
