package com.velreren.papaqi.utils.device;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.context.device.DeviceIdUtils;

/** Hands the app's device id to the shared device-id store, which the SDK modules read. */
public class AppDeviceInfoHelper {

    private static final AppDeviceInfoHelper INSTANCE = new AppDeviceInfoHelper();

    public static AppDeviceInfoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceIdUtils.saveDeviceId(context, deviceId);
        }
    }
}
