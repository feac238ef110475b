package com.velreren.qyreact;

import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.velreren.qyreact.container.activity.QYReactActivity;
import com.velreren.qyreact.utils.QYReactLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A React page that answers QYRouter.route itself: "stopLoadingView" hides its loading dialog;
 * any other action is refused.
 */
public class QYBaseReactActivity extends QYReactActivity {

    public void route(String routeParam, Callback success, Callback fail) {
        try {
            String action = new JSONObject(routeParam).getString("action");
            if (TextUtils.equals(action, "stopLoadingView")) {
                dismissDialog();
                if (success != null) {
                    success.invoke("stop loading finish");
                }
            } else if (fail != null) {
                fail.invoke("unknown action: " + action, null);
            }
        } catch (JSONException e) {
            QYReactLog.e("format routeParam json failed");
            if (fail != null) {
                fail.invoke("format routeParam json failed", null);
            }
        }
    }
}
