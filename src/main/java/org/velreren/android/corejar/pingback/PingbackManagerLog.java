/*
 * Thin pass-through to DebugLog so pingback code logs through one place. Each level method
 * forwards the tag and its message parts unchanged.
 */
package org.velreren.android.corejar.pingback;

import org.velreren.android.corejar.debug.DebugLog;

public class PingbackManagerLog {

    private PingbackManagerLog() {

    }

    /**
     * When this returns true, JobUtils rethrows a rejected submission instead of logging and
     * reporting it.
     */
    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void v(final String tag, final Object... msg) {
        DebugLog.v(tag, msg);
    }


    public static void d(final String tag, final Object... msg) {
        DebugLog.d(tag, msg);
    }

    public static void i(final String tag, final Object... msg) {
        DebugLog.i(tag, msg);
    }

    public static void w(final String tag, final Object... msg) {
        DebugLog.w(tag, msg);
    }

    public static void w(final String tag, final Throwable tr) {
        DebugLog.w(tag, tr);
    }

    public static void e(final String tag, final Object... msg) {
        DebugLog.e(tag, msg);
    }

    public static void e(final String tag, final Throwable tr) {
        DebugLog.e(tag, tr);
    }
}
