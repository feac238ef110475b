package com.iqiyi.passportsdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;

import org.velreren.android.corejar.pingback.Pingback;

/**
 * Passport pingbacks: page shows (t=22), clicks (t=20) and errors (t=21), each sent as one url
 * through the host's pingback hook. The callers use many names for the same three kinds.
 */
public final class PassportStatistics {
    private PassportStatistics() {
    }

    static String build(String type, String rpage, String block, String rseat) {
        StringBuilder sb = new StringBuilder("t=").append(type);
        if (!TextUtils.isEmpty(rpage)) {
            sb.append("&rpage=").append(PassportUtils.encode(rpage));
        }
        if (!TextUtils.isEmpty(block)) {
            sb.append("&block=").append(PassportUtils.encode(block));
        }
        if (!TextUtils.isEmpty(rseat)) {
            sb.append("&rseat=").append(PassportUtils.encode(rseat));
        }
        return sb.toString();
    }

    /** The whole pingback url: Pingback's, on the host that "ppq.stats.host" names when it is set. */
    private static void send(String pingback) {
        PassportLog.log("PassportStatistics", pingback);
        Uri url = Uri.parse(Pingback.DEFAULT_URL);
        String host = System.getProperty("ppq.stats.host", url.getEncodedAuthority());
        if (PassportManager.getDelegate() != null) {
            PassportManager.getDelegate().sendPingback(url.buildUpon().encodedAuthority(host).encodedQuery(pingback).toString());
        }
    }

    private static String join(String[] values) {
        return values == null ? null : TextUtils.join(",", values);
    }

    // page shows
    public static void sendShow(String rpage) {
        send(build("22", rpage, null, null));
    }

    public static void sendShowPingback(String rpage) {
        sendShow(rpage);
    }

    public static void showPingback(String rpage) {
        sendShow(rpage);
    }

    public static void sendPageShow(String rpage) {
        sendShow(rpage);
    }

    public static void sendPageEnter(String rpage) {
        sendShow(rpage);
    }

    public static void sendPage(String rpage) {
        sendShow(rpage);
    }

    // clicks
    public static void sendClick(String rseat) {
        send(build("20", null, null, rseat));
    }

    public static void sendClick(String rseat, String rpage) {
        send(build("20", rpage, null, rseat));
    }

    public static void sendClick(String rseat, String... rpages) {
        send(build("20", join(rpages), null, rseat));
    }

    public static void sendBlockClick(String rseat, String block) {
        send(build("20", null, block, rseat));
    }

    public static void sendCodeClick(String rseat, String block, String rpage) {
        send(build("20", rpage, block, rseat));
    }

    public static void sendClickPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void clickPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void logClickEvent(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendPingback(String rseat) {
        sendClick(rseat);
    }

    public static void sendPingback(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendPingback(String rseat, String... rpages) {
        sendClick(rseat, rpages);
    }

    public static void sendEvent(String rseat) {
        sendClick(rseat);
    }

    public static void sendEvent(String rseat, String rpage) {
        sendClick(rseat, rpage);
    }

    public static void sendEvent(String rseat, String... rpages) {
        sendClick(rseat, rpages);
    }

    public static void sendEventPingback(String rseat) {
        sendClick(rseat);
    }

    public static void logEvent(String rseat) {
        sendClick(rseat);
    }

    public static void logLiteEvent(String rseat) {
        sendClick(rseat, "lite");
    }

    // errors
    public static void sendErrorCode(String rpage, String code, String msg) {
        send(build("21", rpage, code, msg));
    }

    public static void sendError(String rpage, String... codes) {
        send(build("21", rpage, join(codes), null));
    }

    public static void sendErrorCodes(String rpage, String... codes) {
        sendError(rpage, codes);
    }

    public static void sendErrorEvent(String rpage, String... codes) {
        sendError(rpage, codes);
    }

    public static void sendErrorPingback(String rpage, String... codes) {
        sendError(rpage, codes);
    }

    public static void errorPingback(String rpage, String... codes) {
        sendError(rpage, codes);
    }

    public static void sendFailCodes(String rpage, String... codes) {
        sendError(rpage, codes);
    }

    public static void sendFailure(String rpage, String... codes) {
        sendError(rpage, codes);
    }
}
