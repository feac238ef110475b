/*
 * Receives system broadcasts and acts on two of them: a user unlocking the device and a change in
 * network connectivity. onReceive picks the handler by action. An unlock while the app is in the
 * foreground resets the login repeat count and records a foreground unlock in the heartbeat state;
 * otherwise it records a background unlock. A connectivity change looks up the active network,
 * then either restarts heartbeat and pingback work or records a disconnect in both heartbeat and
 * connection state.
 */
package com.iqiyi.hcim.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HeartbeatScheduler;
import com.iqiyi.hcim.core.im.LoginManager;
import com.iqiyi.hcim.log.HeartbeatState;
import com.iqiyi.hcim.log.PingbackStore;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;

public class BroadcastCenter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The guard is needed because switching on a null action string would throw a
        // NullPointerException.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Logger.debug("BroadcastCenter onReceive: " + intent.getAction());
        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                handleUserPresent(context);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                handleConnectivityChange(context);
                break;
        }
    }

    private void handleUserPresent(Context context) {
        if (NetworkUtils.isAppForeground(context)) {
            LoginManager.INSTANCE.resetRepeatCount();
            HeartbeatState.onForegroundUnlock();
        } else {
            HeartbeatState.onBackgroundUnlock();
        }
    }

    private void handleConnectivityChange(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // A null active network means there is no network at all, so it is handled the same
            // way as a network that is present but not connected.
            if (info == null) {
                QuillHelper.log("Broadcast connChanged, info == null");
                handleNetworkDisconnected();
                return;
            }

            QuillHelper.log("Broadcast connChanged: " + info);
            if (info.isConnected()) {
                LoginManager.INSTANCE.resetRepeatCount();
                HeartbeatScheduler.INSTANCE.sendOnChildThread();
                PingbackStore.instance.upload();
            } else {
                handleNetworkDisconnected();
            }

        } catch (Exception e) {
            // An exception here, such as a missing connectivity service, is only logged and does
            // not escape the receiver.
            Logger.error("BroadcastCenter onConnectivityChanged, " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private void handleNetworkDisconnected() {
        HeartbeatState.onNetworkDisconnected();
        ConnectionState.INSTANCE.onNetworkDisconnected();
    }

}
