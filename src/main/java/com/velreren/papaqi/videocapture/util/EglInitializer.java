/*
 * Single entry point that runs the EGL helper setup in EglObject.eglUtilInit.
 */
package com.velreren.papaqi.videocapture.util;

import org.cocos2dx.lib.ppq.encoder.EglObject;

public class EglInitializer {
    private static final String TAG = EglInitializer.class.getSimpleName();
    /**
     * 初始化egl的所需信息
     */
    public static void initEgl() {
        EglObject.eglUtilInit();
    }
}
