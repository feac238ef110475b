/*
 * Stand-in for the Xiaomi push SDK (MiPush), which can't be had: registering gives the app a
 * registration id made from its app id and package, delivered to the app's PushMessageReceiver
 * (declared in its manifest) as a "register" command result, as the vendor service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", 70000001, "app id or key missing", null);
        } else {
            String regId = UUID.nameUUIDFromBytes((appId + "/" + context.getPackageName()).getBytes()).toString();
            result = new MiPushCommandMessage("register", 0, "", Collections.singletonList(regId));
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        context.sendBroadcast(intent);
    }
}
