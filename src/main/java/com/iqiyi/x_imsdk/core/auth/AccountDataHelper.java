package com.iqiyi.x_imsdk.core.auth;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.prefs.CommonPrefs;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

/**
 * The IM login of this app is a passport login: the user's atoken is the passport auth cookie.
 */
public class AccountDataHelper {

    public static void fetchAtoken(String uid) {
        DebugLog.debug("AccountDataHelper", "fetchAtoken, uid: " + uid);
        CommonPrefs.getInstance().putString(AppContext.getContext(), "com_atoken", UserInfoUtils.getAuthCookie());
    }
}
