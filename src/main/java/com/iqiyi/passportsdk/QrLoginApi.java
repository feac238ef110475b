package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

/**
 * QR-code login: a token to show as a QR code, then polling whether another device that is
 * signed in has confirmed it. A confirmed token gives the auth code this device logs in with; an
 * unconfirmed one fails with the server's code.
 */
public final class QrLoginApi {
    private QrLoginApi() {
    }

    public static void requestQrToken(int newDeviceAuth, String authKey, final ResponseCallback<String> callback) {
        PassportManager.getApi().genLoginToken(String.valueOf(newDeviceAuth), authKey == null ? "" : authKey)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        if (json != null && "A00000".equals(json.optString("code")) && data != null) {
                            callback.onSuccess(data.optString("token"));
                        } else {
                            callback.onFailure(json == null ? null : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onFailure(failure);
                    }
                });
    }

    public static void checkQrLogin(String token, final ResponseCallback<String> callback) {
        PassportManager.getApi().isTokenLogin(token).send(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (json != null && "A00000".equals(json.optString("code")) && data != null) {
                    callback.onSuccess(data.optString("authcode"));
                } else {
                    callback.onFailure(json == null ? null : json.optString("code"));
                }
            }

            @Override
            public void onFailure(Object failure) {
                callback.onFailure(failure);
            }
        });
    }
}
