/*
 * Keeps a correction between the device clock and a server's standard time: syncTime stores the
 * difference through AccountStore, getStandardTimeMillis adds the stored difference to the local
 * clock, and recordConnectTime logs that corrected time.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.core.im.ImSdk;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    private static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
    }

    public static void syncTime(Context context) {
        try {
            long time = HttpActions.getStandardTime();
            // A zero time counts as a failed fetch, so the previously stored offset stays in use.
            if (time != 0) {
                // Example: server 5000 and local 4200 give +800, which getStandardTimeMillis later
                // adds to each local reading.
                long offSet = time - System.currentTimeMillis();
                Logger.debug("StandardTimeUtils sync, diff: " + offSet);
                AccountStore.setTimeOffset(context, offSet);
            }
        } catch (Throwable e) {
            Logger.logError("StandardTimeUtils sync", e);
        }
    }

    public static long getStandardTimeMillis() {
        return AccountStore.getTimeOffset(ImSdk.getInstance().getSDKContext()) + System.currentTimeMillis();
    }


    /** Logs when the IM service opened its connection. */
    public static void recordConnectTime(Context context) {
        Logger.debug("IMService connected at " + dateFormat.format(getStandardTimeMillis()));
    }
}
