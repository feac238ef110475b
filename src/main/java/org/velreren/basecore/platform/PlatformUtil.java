package org.velreren.basecore.platform;

import android.content.res.Resources;

/**
 * The platform the app runs on: phones, or the alternate platform of tablets (600dp and wider).
 */
public class PlatformUtil {

    public static boolean isAlternatePlatform() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
