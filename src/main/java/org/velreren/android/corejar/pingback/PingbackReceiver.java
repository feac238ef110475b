/*
 * Receives alarm broadcasts and passes the alarm's target time to PingbackManager as a
 * delay-time-up trigger.
 */
package org.velreren.android.corejar.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver to handle delay timeout Pingbacks.
 */
public class PingbackReceiver extends BroadcastReceiver {
    public static final  String PINGBACK_TARGET_TIME = "pingback_target_time";
    private static final String TAG                  = "PingbackManager.PingbackReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra yields 0, which is still passed on to the handler.
            Long targetTime=intent.getLongExtra(PINGBACK_TARGET_TIME,0);
            PingbackManager.getInstance().handlePingbackScheduled(PbTrigger.DELAY_TIME_UP,targetTime);
            PingbackManagerLog.v(TAG, "Receiving alarm: ", targetTime);
        }
    }
}
