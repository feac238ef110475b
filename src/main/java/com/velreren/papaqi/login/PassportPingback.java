package com.velreren.papaqi.login;

import com.iqiyi.passportsdk.api.PingbackSender;

import org.velreren.android.corejar.pingback.PingbackManager;
import org.velreren.android.corejar.pingback.PingbackNoBatch;

/** Sends the passport SDK's pingbacks through the app's pingback manager, one at a time. */
public class PassportPingback implements PingbackSender {
    @Override
    public void send(String pingback) {
        PingbackManager.getInstance().addPingback(new PingbackNoBatch(null, pingback));
    }
}
