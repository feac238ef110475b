package com.iqiyi.video.ppq.camcorder;

/**
 * The GPU renderer name that the GL thread reads when its surface is made.
 */
public class VersionUtils {
    private static String sGPUModel = "";

    public static void setGPUModel(String model) {
        sGPUModel = model == null ? "" : model;
    }
}
