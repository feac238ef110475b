/*
 * Stand-in for the Oppo push SDK (mcssdk), which can't be had: push is supported on Oppo phones
 * (Build.MANUFACTURER) only. There, registering with the app's key and secret hands the callback a
 * registration id made from the key and the package; elsewhere, or without them, it is refused.
 */
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.d.c_2;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void register(Context context, String appKey, String appSecret, c_2 callback) {
        if (!isSupportPush(context) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.a(-1, "");
            return;
        }
        callback.a(0, UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName()).getBytes()).toString());
    }
}
