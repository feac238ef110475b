package com.velreren.papaqi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/** Tells listeners when the screen goes on or off (one receiver per listener). */
public class ScreenStateRegistry {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private static final Map<ScreenStateListener, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized void register(Context context, final ScreenStateListener listener) {
        if (context == null || listener == null || receivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    listener.onScreenOff();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(receiver, filter);
        receivers.put(listener, receiver);
    }

    public static synchronized void unregister(Context context, ScreenStateListener listener) {
        BroadcastReceiver receiver = receivers.remove(listener);
        if (context != null && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    public static void registerListener(Context context, ScreenStateListener listener) {
        register(context, listener);
    }

    public static void unregisterListener(Context context, ScreenStateListener listener) {
        unregister(context, listener);
    }
}
