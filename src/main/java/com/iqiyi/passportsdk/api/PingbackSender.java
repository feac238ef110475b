package com.iqiyi.passportsdk.api;

/** Sends a passport pingback (a query text) through the host's pingback channel. */
public interface PingbackSender {
    void send(String pingback);
}
