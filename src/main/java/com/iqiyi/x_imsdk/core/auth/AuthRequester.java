package com.iqiyi.x_imsdk.core.auth;

import android.content.Context;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

/**
 * Hands the user's auth cookie to the IM SDK, which reads it for relogins when it has no token.
 */
public class AuthRequester {

    public static void requestAuth(String authCookie, String server) {
        DebugLog.debug("AuthRequester", "requestAuth for " + server);
        Context context = AppContext.getContext();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString("authcookie", authCookie).apply();
    }
}
