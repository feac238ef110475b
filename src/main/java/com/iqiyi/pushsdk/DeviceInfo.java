/*
 * Returns the Android release string and the device model as read from android.os.Build.
 */
package com.iqiyi.pushsdk;

import android.os.Build;

public class DeviceInfo {
    /**
     * 获取设备系统版本
     *
     * @return
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }
    
}
