// Stand-in for the QQ Connect SDK (com.tencent.tauth / com.tencent.connect), which no Maven repository
// here serves: only the members this app calls. Sign-in needs the QQ app; without it the listener
// gets an error.
// login() hands the request to the QQ app ("com.tencent.mobileqq") and reads its answer in
// onActivityResult: a JSON text under the "key_response" extra. shareToQQ and shareToQzone hand
// the share (title, summary, targetUrl, imageUrl) to the QQ app in the same way.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private final Context context;
    private final QQToken token;
    private IUiListener pending;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.open.agent.AgentActivity").setPackage("com.tencent.mobileqq")
                .putExtra("client_id", token.getAppId()).putExtra("scope", scope);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return -1;
        }
        pending = listener;
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || pending == null) {
            return false;
        }
        IUiListener listener = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("key_response") == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(data.getStringExtra("key_response"));
            setAccessToken(json.optString("access_token"), json.optString("expires_in"));
            setOpenId(json.optString("openid"));
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void releaseResource() {
        pending = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQzone", params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent("com.tencent.open.agent.AgentActivity").setPackage("com.tencent.mobileqq")
                .putExtra("client_id", token.getAppId()).putExtra("key_action", action).putExtras(params);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivity(intent);
    }
}
