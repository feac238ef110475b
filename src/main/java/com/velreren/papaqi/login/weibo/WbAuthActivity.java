/*
 * Runs a Weibo OAuth authorization as soon as the activity is created, and closes itself when it
 * ends. startAuthorize registers the app with the SDK and starts SsoHandler, onActivityResult
 * feeds returned results back into it, and AuthListener receives the outcome. A valid token is
 * stored, its bundle goes to the static callback, and the activity finishes. Cancel and failure
 * show a toast and finish without calling the callback, which must be set through setAuthCallback
 * before a success arrives.
 */
package com.velreren.papaqi.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ToastUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbAuthActivity extends Activity {

    /**
     * Static, so it is shared by every instance and outlives the activity; it is read only when a
     * valid token arrives.
     */
    private static WbAuthCallback listener;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.logDebug("WbAuthActivity", " onCreate");
        startAuthorize();
    }

    private void startAuthorize() {
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all"));
        ssoHandler = new SsoHandler(this);
        // authorize only starts the flow; the outcome reaches AuthListener later.
        ssoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Forwarding lets the SDK finish an authorization that ran in another activity and
            // deliver it to AuthListener.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类。
     */
    private class AuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Moved to the UI thread because it shows a toast, calls the callback and finishes the
            // activity.
            WbAuthActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accessToken = token;
                    // Only a valid session is saved and reported.
                    if (accessToken.isSessionValid()) {
                        // 保存 Token
                        AccessTokenKeeper.writeAccessToken(WbAuthActivity.this, accessToken);
                        ToastUtils.showToast(WbAuthActivity.this, "\u6388\u6743\u6210\u529f", 0);

                        Bundle bundle = accessToken.getBundle();
                        Log.d("WbAuthActivity", "bundle: " + bundle.keySet());
                        listener.onAuthorized(bundle);
                        finish();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            ToastUtils.showToast(WbAuthActivity.this, "\u6388\u6743\u53d6\u6d88", 1);
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtils.showToast(WbAuthActivity.this, errorMessage.getErrorMessage(), 1);
            finish();
        }
    }

    public static void setAuthCallback(WbAuthCallback callback) {
        WbAuthActivity.listener = callback;
    }

}
