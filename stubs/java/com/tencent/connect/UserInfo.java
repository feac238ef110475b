// Stand-in for the QQ Connect SDK (com.tencent.tauth / com.tencent.connect), which no Maven repository
// here serves: only the members this app calls. Sign-in needs the QQ app; without it the listener
// gets an error.
// The profile is kept by the QQ servers, which cannot be reached from here: the request fails.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError(-7, "not signed in to QQ", null));
            return;
        }
        listener.onError(new UiError(-2, "QQ user info service unreachable", null));
    }
}
