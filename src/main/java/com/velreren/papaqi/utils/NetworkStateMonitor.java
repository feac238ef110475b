/*
 * Keeps one listener list and one connectivity receiver, both static, so every screen that
 * registers shares them. registerNetworkStateListener attaches the receiver to the given context
 * for connectivity broadcasts and adds the listener; unregisterNetworkStateListener detaches it
 * from that context and removes the listener. On each broadcast the receiver reads the wifi and
 * mobile states and calls one callback on every listener.
 */
package com.velreren.papaqi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies listeners when the app's network state changes.
 * 1. use static methods to manage the listeners
 * 2. call registerNetworkStateListener when use in Activity/ Fragment
 */

public class NetworkStateMonitor {

    private static final String TAG = NetworkStateMonitor.class.getSimpleName();

    /**
     * Callbacks run in the order listeners were added, iterating this list directly, so a callback
     * should not add or remove listeners.
     */
    private static List<NetworkStateListener> listeners = new ArrayList<>();

    /**
     * Created on first registration and then reused for every context; it is never set back to
     * null.
     */
    private static BroadcastReceiver receiver = null;

    public interface NetworkStateListener {
        void onWifiConnected(Context context);

        void onNetworkDisconnected(Context context);

        void onMobileConnected(Context context);
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String CONNECTIVITY_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
            if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A missing NetworkInfo for a type becomes a null state, which counts as not
                // connected below.
                NetworkInfo.State wifi = (netInfo_wifi != null) ? netInfo_wifi.getState() : null;

                NetworkInfo netInfo_mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobile = (netInfo_mobile != null) ? netInfo_mobile.getState() : null;

                // Mobile is checked first, so when both mobile and wifi are CONNECTED listeners
                // hear only onMobileConnected; any other state, such as CONNECTING, falls through
                // to onNetworkDisconnected.
                if (null != mobile && NetworkInfo.State.CONNECTED == mobile) {
                    if (listeners != null) {
                        for (NetworkStateListener listener : listeners) {
                            listener.onMobileConnected(context);
                        }
                    }

                } else if (null != wifi && NetworkInfo.State.CONNECTED == wifi) {
                    if (listeners != null) {
                        for (NetworkStateListener listener : listeners) {
                            listener.onWifiConnected(context);
                        }
                    }

                } else {
                    if (listeners != null) {
                        for (NetworkStateListener listener : listeners) {
                            listener.onNetworkDisconnected(context);
                        }
                    }
                }
            }
        }
    }

    private static void registerReceiver(Context activity) {
        if (activity == null) {
            return;
        }
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
        }
        // With a null context this returns early, but the caller still adds the listener, so it
        // stays listed without this context receiving broadcasts.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void unregisterReceiver(Context activity) {
        if (activity == null) {
            return;
        }
        try {
            // The shared receiver is kept, so each context that registered it can unregister it.
            // An exception, such as not being registered with this context, is ignored.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            return;
        }

    }

    public static void addListener(NetworkStateListener listener) {
        // Duplicates are detected by equals, so adding the same listener twice still gives one
        // callback per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkStateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // must be called when use NetworkStateMonitor in Activity / Fragment
    public static void registerNetworkStateListener(Context context, NetworkStateListener listener) {
        AppLogger.logDebug(TAG, "registerNetworkStateListener");
        registerReceiver(context);
        addListener(listener);
    }

    //must be called when use NetworkStateMonitor in Activity / Fragment
    public static void unregisterNetworkStateListener(Context context, NetworkStateListener listener) {
        AppLogger.logDebug(TAG, "unregisterNetworkStateListener");
        // The receiver is detached from this context before the listener is removed; with a null
        // context only the removal happens.
        unregisterReceiver(context);
        removeListener(listener);
    }

    public static boolean hasListener(NetworkStateListener listener) {
        return listeners.contains(listener);
    }
}
