/*
 * Converts strings to numbers, returning 0 for null, empty or unparseable input, and packs dotted
 * version names into one integer.
 */
package com.iqiyi.x_imsdk.core.utils;

import android.text.TextUtils;

/**
 * 对String类型的变量进行数值转换
 *
 */
public class NumberUtils {

    public static long parseLong(String value) {
        long result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Values outside the long range also throw NumberFormatException and so give 0.
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
                DebugLog.debug("NumberUtils", "NumberFormatException e = " + e.toString());
            }
        }
        return result;
    }

    public static int parseInt(String value) {
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                DebugLog.debug("NumberUtils", "NumberFormatException e = " + e.toString());
            }
        }
        return result;
    }

    /**
     *
     * 版本号以 100 为基，三段式版本号，将之从而转换为int型数值
     */
    public static int parseVersionCode(String versionName) {
        int code = 0;
        if(!TextUtils.isEmpty(versionName)){
            String[] values = versionName.split("\\.");
            for(int i=0;i<3;i++){
                int versionNumber =0;
                if(i < values.length) {
                    versionNumber = parseInt(values[i]);
                    // 第三段在80到99之间时按0计
                    if(i == 2 && versionNumber >79 && versionNumber<100){
                        versionNumber = 0;
                    }
                }
                // Each of three segments takes two decimal places. "8.5.3" gives 80503, and "8.5"
                // gives 80500 because the missing segment counts as 0. "8.5.85" also gives 80500
                // through the third-segment rule, and any fourth segment is ignored.
                code = code *100 + versionNumber;
            }
        }


        return code;

    }

}
