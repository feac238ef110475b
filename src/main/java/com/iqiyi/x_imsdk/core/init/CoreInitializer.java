package com.iqiyi.x_imsdk.core.init;

import android.content.Context;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.x_imsdk.core.utils.StandardTimeUtils;

/**
 * Fetches the server time once at start, so message dates follow the server clock.
 */
public class CoreInitializer {

    public static void init(final Context context) {
        new Thread("im-core-init") {
            @Override
            public void run() {
                long time = HttpActions.getStandardTime();
                if (time != 0) {
                    StandardTimeUtils.setStandardTime(context, time);
                }
            }
        }.start();
    }
}
