/*
 * Returns the device model string reported by the platform build info.
 */
package com.velreren.papaqi.videocapture.util;

import android.os.Build;

public class DeviceInfo {
    public static String getModel(){
        return Build.MODEL;
    }
}
