/*
 * Stand-in for the Huawei push SDK: on a Huawei phone (Build.MANUFACTURER) the push service hands
 * the app a token made from its package, delivered to the app's PushEventReceiver (declared in its
 * manifest) as the token broadcast; on other phones there is no Huawei push service and no token.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    public static void requestToken(Context context) {
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            Log.w("HuaweiPush", "requestToken: no Huawei push service on this device");
            return;
        }
        String token = UUID.nameUUIDFromBytes(("huawei/" + context.getPackageName()).getBytes()).toString();
        context.sendBroadcast(new Intent(PushEventReceiver.ACTION_TOKEN).setPackage(context.getPackageName())
                .putExtra(PushEventReceiver.EXTRA_TOKEN, token));
    }
}
