package org.velreren.basecore.device;

import android.os.Build;

public class DeviceUtils {

    /**
     * Samsung WebViews of API 16/17 draw wrongly with hardware layers.
     */
    public static boolean shouldUseSoftwareLayer() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
