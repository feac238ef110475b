// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The Baidu sign-in pages cannot be reached from here; the web view
// shows what it is asked to load and no Baidu session exists.
// With no Baidu session (getSession() is null until a Baidu sign-in stores one), oauth fails.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiAccount getSession() {
        return session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public static class AccountService {
        public void oauth(SapiCallback<OAuthResult> callback, String bduss) {
            callback.onStart();
            OAuthResult result = new OAuthResult();
            result.resultCode = -1;
            result.resultMsg = "no Baidu session";
            callback.onFailure(result);
            callback.onFinish();
        }
    }
}
