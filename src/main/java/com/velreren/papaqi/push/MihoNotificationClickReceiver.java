/*
 * Handles the broadcast sent when the user taps a notification that MihoPushMessageReceiver
 * posted. It accepts only the NOTIFICATION_CLICK action with extras and reads the raw push payload
 * from "jumpData". If the application is already initialized it first brings up PPQHomeActivity,
 * and in every case it then hands the payload to JumpRouter.
 */
package com.velreren.papaqi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.router.JumpRouter;

/**
 * notification点击以后的广播接收器
 */
public class MihoNotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = MihoNotificationClickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug(TAG, "onReceive ", intent);
        if (intent != null && intent.getAction() != null) {
            //action 一致
            if (intent.getAction().equals("com.velreren.papaqi.NOTIFICATION_CLICK")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String jumpData = bundle.getString("jumpData");
                    if (PPQApplication.initialized) {
                        Intent homeIntent = new Intent(context, PPQHomeActivity.class);
                        // A receiver's context is not an Activity, so starting an activity from it
                        // requires FLAG_ACTIVITY_NEW_TASK or the call throws.
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(homeIntent);
                    }
                    // Routing happens whether or not the home screen was started, so JumpRouter
                    // receives the payload even when the app was not initialized.
                    new JumpRouter().route(context, jumpData);
                }
            }
        }
    }
}
