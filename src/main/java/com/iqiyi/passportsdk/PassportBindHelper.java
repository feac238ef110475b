package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.SendCodeCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginResultHandler;

import org.json.JSONObject;

/**
 * Sends the SMS code for binding a phone after the verification center has passed the user: its
 * pending token and SMS token go with the request.
 */
public final class PassportBindHelper {
    private PassportBindHelper() {
    }

    public static void bindWithTokens(String phone, String pendingToken, String smsToken, String areaCode,
                                      final SendCodeCallback callback) {
        PassportManager.getApi().sendCellphoneAuthCode("3", phone, areaCode, "", LoginResultHandler.getInstance().getFingerprint(),
                PassportManager.getConfig().getLang(), "1", PassportAccountInfo.getAuthCookie(), "", smsToken, pendingToken)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (callback == null) {
                            return;
                        }
                        if (json != null && "A00000".equals(json.optString("code"))) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(json == null ? null : json.optString("code"), json == null ? null : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }
                });
    }
}
