package com.iqiyi.x_imsdk.core.event.notification;

import com.iqiyi.hcim.type.AppType;
import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.prefs.CommonPrefs;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

/**
 * Records which app the logged in IM session serves.
 */
public class ChatNotifier {

    public static void notifyAppType(AppType appType) {
        DebugLog.debug("ChatNotifier", "notifyAppType: " + appType);
        CommonPrefs.getInstance().putString(AppContext.getContext(), "com_app_type", String.valueOf(appType));
    }
}
