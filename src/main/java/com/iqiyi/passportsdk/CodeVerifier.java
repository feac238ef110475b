package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.VerifyCodeCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginResultHandler;

import org.json.JSONObject;

/**
 * The SMS check of an account inspection (the security check of a signed-in user): the code is
 * sent with the verification center's tokens, then the code the user typed is checked.
 */
public final class CodeVerifier {
    private static final String REQUEST_TYPE = "26";
    private static String phoneNumber;
    private static String areaCode;
    private static String token;

    private CodeVerifier() {
    }

    public static void sendCode(String phone, String pendingToken, String smsToken, String area, final VerifyCodeCallback callback) {
        phoneNumber = phone;
        areaCode = area;
        token = pendingToken;
        PassportManager.getApi().sendCellphoneAuthCode(REQUEST_TYPE, phone, area, "", LoginResultHandler.getInstance().getFingerprint(),
                PassportManager.getConfig().getLang(), "1", PassportAccountInfo.getAuthCookie(), "", smsToken, pendingToken)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null && "A00000".equals(json.optString("code"))) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(json == null ? null : json.optString("code"), json == null ? null : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onNetworkError();
                    }
                });
    }

    public static void checkCode(String code, final ActionCallback callback) {
        PassportManager.getApi().verifyMobileAuthCode(areaCode, code, phoneNumber, REQUEST_TYPE,
                PassportAccountInfo.getAuthCookie(), "1", token)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        if (json != null && "A00000".equals(json.optString("code"))) {
                            if (data != null) {
                                LoginManager.getInstance().setToken(data.optString("token"));
                            }
                            callback.onSuccess();
                        } else {
                            callback.onFailure(json == null ? null : json.optString("code"), json == null ? null : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Object failure) {
                        callback.onNetworkError();
                    }
                });
    }
}
