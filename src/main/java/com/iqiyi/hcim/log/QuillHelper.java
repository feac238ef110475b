/*
 * Static entry points for the Quill log. Each call goes to the single QuillLogger only when
 * isEnabled holds, while log also echoes every message to Logger with a "Q> " prefix, whether or
 * not Quill is enabled.
 */
package com.iqiyi.hcim.log;

import android.content.Context;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.api.HostConfig;
import com.iqiyi.hcim.utils.Logger;

public class QuillHelper {

    public static void init(Context context) {
        try {
            if (isEnabled()) {
                QuillLogger.instance.init(context);
            }
        } catch (Exception e) {
            Logger.e("QuillHelper init", e);
        }
    }

    public static void log(String msg) {
        Logger.d("Q> " + msg);
        if (isEnabled()) {
            QuillLogger.instance.append(msg);
        }
    }

    public static void upload(Context context) {
        if (isEnabled()) {
            QuillLogger.instance.upload(context);
        }
    }

    /**
     * Enabled when QuillConfig says so; otherwise enabled when HostConfig.isTestApp reports true
     * for the SDK context. Any exception along the way yields false.
     */
    private static boolean isEnabled() {
        boolean enable = false;
        try {
            if (QuillConfig.getInstance().isEnabled()) {
                enable = true;
            } else {
                Context context = ImSdk.INSTANCE.getSDKContext();
                enable = HostConfig.isTestApp(context);
            }
        } catch (Exception ignored) {
        }
        return enable;
    }
}
