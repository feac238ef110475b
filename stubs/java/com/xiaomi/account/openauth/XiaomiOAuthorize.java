// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth), a sign-in service that
// no Maven repository here serves: only the members this app calls. The Xiaomi account signed in
// on the device (AccountManager type "com.xiaomi") authorizes the app and the code it hands back
// names that account, the app and a random nonce; with no such account the callback hears an error.
package com.xiaomi.account.openauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;

public class XiaomiOAuthorize {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    private long appId;
    private String redirectUrl;

    public interface Callback {
        void onCode(String code);

        void onError(String error);
    }

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    /** Answers on the main thread. */
    public void startGetOAuthCode(Activity activity, final Callback callback) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        Handler main = new Handler(Looper.getMainLooper());
        if (accounts.length == 0 || appId <= 0 || redirectUrl == null) {
            main.post(() -> callback.onError("no Xiaomi account on this device"));
            return;
        }
        String text = appId + ":" + accounts[0].name + ":" + Long.toHexString(new SecureRandom().nextLong());
        final String code = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        main.post(() -> callback.onCode(code));
    }
}
