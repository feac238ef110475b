/*
 * Holds dotted package-name constants and maps the running app's package name to one of two of
 * them.
 */
package org.velreren.context.device;

import android.content.Context;
import android.support.annotation.NonNull;

public class PackageNames {

    /**
     * Each constant is built at class load by replacing '|' with '.' in its literal.
     */
    public final static String videoPackage = "com|qiyi|video".replace('|','.');

    public final static String ppsPackage = "tv|pps|mobile".replace('|','.');

    public final static String padPackage = "com|qiyi|video|pad".replace('|','.');

    public final static String childPackage = "com|qiyi|video|child".replace('|', '.');

    public final static String paopaoPackage = "com|iqiyi|paopao".replace('|','.');

    /**
     * Returns ppsPackage only on an exact match; every other name, padPackage and childPackage
     * included, resolves to videoPackage.
     */
    public static String resolvePackageName(@NonNull Context context) {
        String pk = context.getPackageName();
        if (ppsPackage.equals(pk))
            return ppsPackage;
        else if(videoPackage.equals(pk))
            return videoPackage;
        else  //default to the video package
            return videoPackage;
    }

}
