// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no Maven repository here serves: only
// the members this app calls. Sign-in needs the Weibo app; without it the listener gets a failure.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final Bundle bundle;

    public Oauth2AccessToken(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(bundle.getString("access_token"));
    }
}
