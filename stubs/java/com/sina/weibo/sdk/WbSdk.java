// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no Maven repository here serves: only
// the members this app calls. Sign-in needs the Weibo app; without it the listener gets a failure.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
