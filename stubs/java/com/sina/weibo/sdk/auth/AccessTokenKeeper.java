// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no Maven repository here serves: only
// the members this app calls. Sign-in needs the Weibo app; without it the listener gets a failure.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AccessTokenKeeper {
    private AccessTokenKeeper() {
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", token.getBundle().getString("uid"))
                .putString("access_token", token.getBundle().getString("access_token"))
                .putString("expires_in", token.getBundle().getString("expires_in"))
                .apply();
    }
}
