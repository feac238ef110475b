/*
 * Stand-in for the Huawei push SDK: asking for a token needs the Huawei push service, which this
 * machine does not have, so no token is handed out.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void requestToken(Context context) {
        Log.w("HuaweiPush", "requestToken: no Huawei push service on this device");
    }
}
