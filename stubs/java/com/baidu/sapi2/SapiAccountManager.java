// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The session is the device's Baidu account that the login page
// (SapiWebView.loadLogin) signed in; oauth hands that session an access token naming its uid, its
// name and a random nonce, and fails for any other bduss.
package com.baidu.sapi2;

import android.util.Base64;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;

import java.security.SecureRandom;

public class SapiAccountManager {
    public static final String ACCOUNT_TYPE = "com.baidu";
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private final SecureRandom random = new SecureRandom();
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiAccount getSession() {
        return session;
    }

    void signIn(String name) {
        SapiAccount account = new SapiAccount();
        account.uid = Long.toString(name.hashCode() & 0xffffffffL);
        account.username = name;
        account.bduss = Long.toHexString(random.nextLong());
        session = account;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public class AccountService {
        public void oauth(SapiCallback<OAuthResult> callback, String bduss) {
            callback.onStart();
            OAuthResult result = new OAuthResult();
            SapiAccount account = session;
            if (account == null || !account.bduss.equals(bduss)) {
                result.resultCode = -1;
                result.resultMsg = "no Baidu session";
                callback.onFailure(result);
            } else {
                String text = account.uid + ":" + account.username + ":" + Long.toHexString(random.nextLong());
                result.accessToken = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                result.expiresIn = 30 * 24 * 3600;
                callback.onSuccess(result);
            }
            callback.onFinish();
        }
    }
}
