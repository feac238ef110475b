/*
 * Stand-in for the Oppo push SDK (mcssdk), which can't be had: push is supported on Oppo phones
 * only, and this machine has no Oppo push service, so registering is refused through the callback.
 */
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.d.c_2;

public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /** No Oppo push service runs on this machine. */
    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, c_2 callback) {
        callback.a(-1, "");
    }
}
