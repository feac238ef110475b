package com.iqiyi.daemonservice.nativeprocess;

import android.content.Context;

public class NativeDaemonAPI21 extends NativeDaemonBase {
    /**
     * False when the native library failed to load; doDaemon must not be called in that case.
     */
    public static boolean loaded;

    static {
        loaded = true;
        // Starts as true and is only reset when loading throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("nativeDaemonAPI21");
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
        }
    }

    public NativeDaemonAPI21(Context context) {
        super(context);
    }

    public native void doDaemon(String first, String second, String third, String fourth);
}
