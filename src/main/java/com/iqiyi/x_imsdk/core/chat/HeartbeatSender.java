/*
 * Sends one heartbeat through HeartbeatScheduler on a new background thread, so the caller does
 * not wait.
 */
package com.iqiyi.x_imsdk.core.chat;

import com.iqiyi.hcim.core.im.HeartbeatScheduler;

public class HeartbeatSender {

    public static void startHeartbeat() {
        new Thread() {
            @Override
            public void run() {
                HeartbeatScheduler.INSTANCE.sendHeartbeat();
            }
        }.start();
    }
}
