package org.velreren.context;

import android.os.Build;

/**
 * 设备品牌
 */
public class ExtraInfoProvider {

    public static String getExtraInfo() {
        return Build.BRAND;
    }
}
