/*
 * Reports per-device flags by comparing android.os.Build.MODEL with fixed model names, keeping no
 * state.
 */
package com.iqiyi.video.mediaplayer;

public class DeviceTools {
    public static boolean needExtraReset(){
        if(android.os.Build.MODEL.equalsIgnoreCase("HUAWEI D2-0082")){
            return true;
        }
        return false;
    }
    public static boolean supportHwDecode(){
        // Inverted test: every model other than this one returns true.
        if(!android.os.Build.MODEL.equalsIgnoreCase("m2 note")){
            return true;
        }
        return false;
    }

    public static boolean needGLFinish(){
        // The last check is a case-sensitive substring match, unlike the exact case-insensitive
        // comparisons.
        if(android.os.Build.MODEL.equalsIgnoreCase("HUAWEI MT7-UL00")
                || android.os.Build.MODEL.equalsIgnoreCase("vivo X5L")
                || android.os.Build.MODEL.contains("Nexus")){
            return true;
        }
        return false;
    }

}
