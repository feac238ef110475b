/*
 * Decides whether a pingback should be retried: only pingbacks sent to DEFAULT_URL whose bstp
 * parameter equals 3 qualify.
 */
package org.velreren.android.corejar.pingback;

import android.content.Context;

import java.util.Map;

class PingbackManagerUtils {
    private static final String HOST_V2 = Pingback.DEFAULT_URL;

    private PingbackManagerUtils() {

    }

    /**
     * A null pingback returns false. Calling getParams merges the default params as a side effect.
     */
    static boolean needRetry(Context context, Pingback pingback) {
        boolean needRetry = false;
        if (pingback != null && HOST_V2.equals(pingback.getDefaultUrl())) {
            Map<String, String> params = pingback.getParams(context);
            needRetry = "3".equals(params == null ? null : params.get("bstp"));
        }
        return needRetry;
    }
}
