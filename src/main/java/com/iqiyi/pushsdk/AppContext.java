/*
 * Holds process-wide push SDK state: init sets the application context and the device registration
 * parameters, and later push tasks read them through the static getters.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import com.iqiyi.pushsdk.device.DeviceRegisterParams;
import com.iqiyi.pushsdk.device.DeviceTokenUploader;

public class AppContext {
    private static Context appContext;
    private static DeviceRegisterParams config;

    public static void init(Context context, DeviceRegisterParams params, boolean useTestServer) {
        // Storing the application context rather than the passed one keeps this static field from
        // holding an activity or service alive.
        appContext = context.getApplicationContext();
        config = params;
        DeviceTokenUploader.setUseTestServer(useTestServer);
    }

    public static Context getContext() {
        return appContext;
    }

    public static DeviceRegisterParams getConfig() {
        return config;
    }

    /**
     * init must be called first; otherwise start does nothing because the context is null.
     */
    public static void start() {
        PushTaskManager.getInstance().start();
    }
}
