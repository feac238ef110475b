/*
 * Reads the version code and version name of a given package, or of the calling app's own package,
 * through the PackageManager.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

public final class PackageVersionUtils
{
    public static int getVersionCode(@NonNull Context context, String pkgName)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null)
            {
                return info.versionCode;
            }
        }
        catch (Exception e)
        {
        }
        // Any failure, such as NameNotFoundException for a package that is not installed, is
        // swallowed and yields 0. The name lookup yields "" instead.
        return 0;
    }

    public static int getVersionCode(@NonNull Context context)
    {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(@NonNull Context context, String pkgName)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (info != null)
            {
                return info.versionName;
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    public static String getVersionName(@NonNull Context context)
    {
        return getVersionName(context, context.getPackageName());
    }
}
