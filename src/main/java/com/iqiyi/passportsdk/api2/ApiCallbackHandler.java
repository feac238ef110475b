/*
 * Turns a raw JSON reply into a yes-or-no result for a ResponseCallback<Void>. A code of "A00000"
 * reaches onSuccess with null, any other code reaches onFailure with the reply's msg, and
 * transport failures pass through unchanged. A null callback silently drops every outcome.
 */
package com.iqiyi.passportsdk.api2;

import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

public class ApiCallbackHandler implements ResponseCallback {
    private ResponseCallback<Void> callback;
    public ApiCallbackHandler(ResponseCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        // The cast is unchecked, so a response that is not a JSONObject throws ClassCastException
        // here.
        handleResult((JSONObject) response);
    }

    @Override
    public void onFailure(Object failure) {
        if (callback != null) {
            callback.onFailure(failure);
        }
    }

    public void handleResult(JSONObject jsonObject) {
        String code = jsonObject.optString("code");
        String msg = jsonObject.optString("msg");
        if ("A00000".equals(code)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if ("P00181".equals(code)) {
            // the code is prefixed to the message so the caller can tell this failure apart
            if (callback != null) {
                callback.onFailure("P00181#" + msg);
            }
        } else {
            if (callback != null) {
                callback.onFailure(msg);
            }
        }
    }

}
