/*
 * Receives the SDK's own broadcasts for pass-through messages, arrived notifications and clicked
 * notifications. Each broadcast carries the payload in the "msg" extra and the vendor channel in
 * "type". The receiver derives a message id from the payload and reports a received or clicked
 * pingback when that id is present, then calls the matching hook. Subclasses can override the
 * three hooks; the base versions only log.
 */
package com.iqiyi.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.pingback.PushPingback;
import com.iqiyi.pushsdk.pingback.PushPingbackEntity;

public class UniPushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = "UniPushMessageReceiver";
    public static final String ACTION_PUSH_MSG = "com.iqiyi.pushsdk.PUSH_MSG";
    public static final String ACTION_PUSH_NOTIFICATION_ARRIVED = "com.iqiyi.pushsdk.PUSH_MSG.notification_arrived";
    public static final String ACTION_PUSH_NOTIFICATION_CLICKED = "com.iqiyi.pushsdk.PUSH_MSG.notification_click";

    /**
     * onReceive has no branch for this action, so such a broadcast is only logged.
     */
    public static final String ACTION_STOP_PUSH = "com.iqiyi.pushsdk.STOP_PUSH";

    public static final String INTENT_MSG = "msg";
    public static final String INTENT_TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no intent or no action are ignored before any extra is read.
        if (intent == null || intent.getAction() == null) return;

        Logger.debug(TAG, " onReceive action = " + intent.getAction());

        String msg = intent.getStringExtra(INTENT_MSG);
        String sdkType = intent.getStringExtra(INTENT_TYPE);
        // The id is read once for all branches; when it is empty, no pingback is sent, but the
        // hook still runs.
        String mid = PushPingback.getMessageId(msg);
        Logger.debug(TAG, " onReceive msg = " + msg);
        Logger.debug(TAG, " onReceive sdkType = " + sdkType);
        Logger.debug(TAG, " onReceive msgId = " + mid);

        if (ACTION_PUSH_MSG.equals(intent.getAction())) {
            Logger.debug(TAG, " Receive  message");
            if (!TextUtils.isEmpty(mid)) {
                PushPingbackEntity payload = new PushPingbackEntity(mid,sdkType,msg);
                PushPingback.getInstance().reportReceived(payload);
            }
            onMessage(context, msg);
        } else if (ACTION_PUSH_NOTIFICATION_ARRIVED.equals(intent.getAction())) {
            Logger.debug(TAG, " onNotificationArrived msg = " + msg);

            // Arrivals count as received, like pass-through messages; only the click branch below
            // reports clicks.
            if (!TextUtils.isEmpty(mid)) {
                PushPingbackEntity payload = new PushPingbackEntity(mid,sdkType,msg);
                PushPingback.getInstance().reportReceived(payload);
            }
            // Only this hook receives the channel type; the other two get just the payload.
            onNotificationArrived(context, msg,sdkType);
        } else if (ACTION_PUSH_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            Logger.debug(TAG, " onNotificationClicked msg = " + msg);

            if (!TextUtils.isEmpty(mid)) {
                PushPingbackEntity payload = new PushPingbackEntity(mid,sdkType,msg);
                PushPingback.getInstance().reportClicked(payload);
            }
            onNotificationClicked(context, msg);
        }
    }

    /**
     * 透传消息
     *
     * @param context
     * @param msg     payload
     */
    public void onMessage(Context context, String msg) {
        Logger.debug(TAG, "onMessage = " + msg);
    }

    /**
     * 通知消息到达
     *
     * @param context
     * @param msg     payload
     */
    public void onNotificationArrived(Context context, String msg,String type) {
        Logger.debug(TAG, "onNotificationArrived = " + msg);
    }

    /**
     * 通知消息被点击
     *
     * @param context
     * @param msg     payload
     */
    public void onNotificationClicked(Context context, String msg) {
        Logger.debug(TAG, "onNotificationClicked = " + msg);
    }
}
