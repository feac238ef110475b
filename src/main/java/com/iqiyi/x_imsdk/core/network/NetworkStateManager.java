/*
 * Turns system connectivity-change broadcasts into callbacks on a static listener list. register
 * attaches one shared receiver for the connectivity action. On each broadcast after the first, the
 * receiver reads the Wi-Fi and mobile states and calls one method on every listener: mobile
 * connected, Wi-Fi connected, or disconnected.
 */
package com.iqiyi.x_imsdk.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateManager {

    /**
     * Listeners are called in list order, and register itself adds none.
     */
    private static List<NetworkStateListener> listeners = new ArrayList<>();

    public static void register(Context context) {
        DebugLog.info("IMNetWorkStateManager", "registerReceiver");
        // With a null context nothing is registered, so this call can never lead to callbacks.
        if (context == null) return;
        context.registerReceiver(NetworkStateManager.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        // 忽略第一次收到的广播
        boolean first = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug("IMNetWorkStateManager", "Broadcast action = " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Connectivity broadcasts are sticky, so registering delivers the current state at
                // once. Skipping that first one means listeners hear only later changes. The flag
                // lives in the one static receiver and is never reset.
                if (first) {
                    DebugLog.debug("IMNetWorkStateManager", "[Broadcast] 网络状态改变 First");
                    first = false;
                } else {
                    DebugLog.debug("IMNetWorkStateManager", "[Broadcast] 网络状态改变");
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo.State wifiState = null;
                    NetworkInfo.State mobileState = null;
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null) wifiState = wifiInfo.getState();

                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobileInfo != null) mobileState = mobileInfo.getState();

                    // Mobile is tested first, so when both networks are CONNECTED only
                    // onMobileConnected fires. A null NetworkInfo or any state other than
                    // CONNECTED, such as CONNECTING, counts as absent, and if neither network is
                    // connected the listeners get onDisconnected.
                    if (mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
                        // 3G、2G、4G，网络监听到网络可用
                        if (listeners != null) {
                            for (NetworkStateListener listener : listeners) {
                                listener.onMobileConnected(context);
                            }
                        }
                    } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                        // Wifi网络监听到网络可用
                        if (listeners != null) {
                            for (NetworkStateListener listener : listeners) {
                                listener.onWifiConnected(context);
                            }
                        }
                    } else {
                        // 没有网络
                        if (listeners != null) {
                            for (NetworkStateListener listener : listeners) {
                                listener.onDisconnected(context);
                            }
                        }
                    }
                }
            }
        }
    };

    public interface NetworkStateListener {
        void onWifiConnected(Context context);
        void onDisconnected(Context context);
        void onMobileConnected(Context context);
    }
}
