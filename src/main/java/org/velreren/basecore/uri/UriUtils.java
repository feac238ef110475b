package org.velreren.basecore.uri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class UriUtils {

    public static Uri getFileUri(Context context, String path) {
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    /**
     * Lets every app that can handle intent read and write uri.
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri uri) {
        if (uri == null) {
            return;
        }
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static long getFileLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }
}
