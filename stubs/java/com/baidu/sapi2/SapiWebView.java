// Stand-in for the Baidu passport SAPI SDK (com.baidu.sapi2), which no Maven repository here serves:
// only the members this app calls. The Baidu sign-in pages cannot be reached from here: the web view
// shows what it is asked to load, and its login signs in the Baidu account of the device
// (AccountManager type "com.baidu"); with no such account the listener hears a failure.
package com.baidu.sapi2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SapiWebView extends WebView {
    private AuthorizationListener authorizationListener;
    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setNoNetworkView(View view) {
    }

    public void setTimeoutView(View view) {
    }

    public void setProgressBar(ProgressBar progressBar) {
    }

    /** Answers on the main thread, as the login page would. */
    public void loadLogin(int type) {
        loadUrl("https://passport.baidu.example/login?type=" + type);
        final Account[] accounts = AccountManager.get(getContext()).getAccountsByType(SapiAccountManager.ACCOUNT_TYPE);
        post(new Runnable() {
            @Override
            public void run() {
                if (authorizationListener == null) {
                    return;
                }
                if (accounts.length == 0) {
                    authorizationListener.onFailed(-1, "no Baidu account on this device");
                } else {
                    SapiAccountManager.getInstance().signIn(accounts[0].name);
                    authorizationListener.onSuccess();
                }
            }
        });
    }

    public void loadIqiyiBindServer(String token) {
        loadUrl("https://passport.baidu.example/bind?token=" + token);
    }

    public void loadUrl(String url, List<NameValuePair> params, List<NameValuePair> headers) {
        Map<String, String> headerMap = new HashMap<>();
        if (headers != null) {
            for (NameValuePair pair : headers) {
                headerMap.put(pair.getName(), pair.getValue());
            }
        }
        loadUrl(url, headerMap);
    }

    /** The stand-in starts no screen of its own, so no result is its own. */
    public void onAuthorizedResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }
}
