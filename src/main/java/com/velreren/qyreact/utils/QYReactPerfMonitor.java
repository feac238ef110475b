/*
 * Forwards performance traces and start-up reports to one static IQYReactMonitor set through
 * setMonitor; every call does nothing while no monitor is set.
 */
package com.velreren.qyreact.utils;

import android.content.Context;

public class QYReactPerfMonitor {

    /**
     * Shared by all the static methods; null until setMonitor is called.
     */
    private static IQYReactMonitor monitor = null;

    private QYReactPerfMonitor() {
    }

    public static void setMonitor(IQYReactMonitor monitor) {
        QYReactPerfMonitor.monitor = monitor;
    }

    public static void startTrace(String trace_key) {
        if (monitor != null) {
            monitor.start(trace_key);
        }
    }

    public static void endTrace(String trace_key) {
        if (monitor != null) {
            monitor.end(trace_key);
        }
    }

    /**
     * Packs the four flags into a 4-bit code with one bit set for each false flag, frame ready
     * highest: only isBundleReady false gives 0b0100 = 4. All true gives 0 and nothing is posted;
     * otherwise the success flag passed on is always false.
     */
    public static void postStartUpFail(Context context, String alarm_key, boolean isFrameReady, boolean isBundleReady, boolean isAssetsGet, boolean isDataPrepared) {
        int errorCode = 0;
        errorCode = (errorCode << 1) | getInt(isFrameReady);
        errorCode = (errorCode << 1) | getInt(isBundleReady);
        errorCode = (errorCode << 1) | getInt(isAssetsGet);
        errorCode = (errorCode << 1) | getInt(isDataPrepared);

        if (errorCode == 0) return;
        postStartUpInfo(context, alarm_key, isFrameReady && isBundleReady && isAssetsGet && isDataPrepared, errorCode);
    }

    private static int getInt(boolean b) {
        return b ? 0 : 1;
    }

    public static void postStartUpSuccess(Context context, String alarm_key) {
        postStartUpInfo(context, alarm_key, true, 0);
    }

    private static void postStartUpInfo(Context context, String alarm_key, boolean flag, int errorCode) {
        if (monitor != null) {
            monitor.postStartUpInfo(context, flag, alarm_key, errorCode);
        }
    }
}
