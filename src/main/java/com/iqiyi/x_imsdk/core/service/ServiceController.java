/*
 * Starts PPMessageService through the application context with startService; start() catches and
 * prints any exception thrown on the way, so a failed start never reaches the caller.
 */
package com.iqiyi.x_imsdk.core.service;

import android.content.Intent;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

/**
 * 启动服务类
 */
public class ServiceController {

    private static void startServiceInternal(Intent service) {
        AppContext.getContext().startService(service);
    }

    /**
     * Start PPMessageService.
     */
    public static void start() {
        try {
            DebugLog.debug("ServiceController", "ServiceController start");
            startServiceInternal(new Intent(AppContext.getContext(), PPMessageService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
