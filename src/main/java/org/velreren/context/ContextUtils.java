package org.velreren.context;

import android.content.Context;

import org.velreren.context.device.DeviceIdUtils;

/** Values of this client that requests carry. */
public class ContextUtils {

    /** The client's id: this device's id. */
    public static String getClientParam(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }
}
