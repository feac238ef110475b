/*
 * Maps passport login result codes onto LoginActionListener calls and completes a successful login
 * by fetching the user's info. dispatchResultCode is the common exit for the login requests in
 * ThirdPartyLogin and for requestLogin here, which saves a third-party auth token and logs in with
 * it. On "A00000" the code calls refreshLoginInfo. That method depends on LoginManager already
 * holding both the login response and the pending response. It merges the pending extras into the
 * current user before reporting success.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.login.SaveAuthToken;

public class ThirdPartyResultHandler {
    public static void dispatchResultCode(String code, String message, LoginActionListener callback) {
        // Each comparison calls equals on the constant, so a null code throws nothing and falls to
        // the final onFailure.
        if ("A00000".equals(code)) {
            refreshLoginInfo(callback);
        } else if ("P00807".equals(code)) {
            callback.onTokenExpired();
        } else if ("P00801".equals(code)) {
            callback.onAccountFrozen();
        } else if ("P00803".equals(code)) {
            callback.onPhoneVerify();
        } else if ("P00908".equals(code)) {
            callback.onMessage(message);
        } else if ("P00182".equals(code) || "P00180".equals(code)) {
            callback.onErrorWithCode(code, message);
        } else {
            // Any other code becomes a plain onFailure, and the message is dropped.
            callback.onFailure();
        }
    }

    public static void requestLogin(int accountType, String avatar, String empName, String refreshToken, String authCode, String appKey, final LoginActionListener callback) {
        // onStart fires before the request is even built, so the listener hears it even if the
        // request then fails.
        callback.onStart();

        final SaveAuthToken authToken = new SaveAuthToken();

        HttpRequestBuilder.of(UserInfo.LoginResponse.class)
                .setUrl(authToken.getSaveAuthTokenUrl())
                .setRequestType(1)
                .setParams(authToken.buildSaveParams(accountType, avatar, empName, refreshToken, authCode, appKey))
                .setParser(authToken)
                .setConnectTimeout(1).enableCache()
                .send(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse loginResponse) {
                        handleLoginResponse(loginResponse);
                    }

                    public void handleLoginResponse(UserInfo.LoginResponse loginResponse) {
                        ThirdPartyResultHandler.dispatchResultCode(loginResponse.code, loginResponse.msg, callback);
                    }

                    @Override
                    public void onFailure(Object object) {
                        callback.onFailure();
                    }
                });
    }

    /**
     * Reads the cookie of the login response that the login's parser set in LoginManager, so it
     * must be set before dispatching "A00000"; if it is null this throws.
     */
    private static void refreshLoginInfo(final LoginActionListener callback) {
        // Each of the three ActionCallback outcomes ends in one listener call; a network error and
        // a failure both give onFailure.
        PassportManager.requestUserInfo(LoginManager.getInstance().getLoginResponse().authcookie, new ActionCallback() {

            @Override
            public void onNetworkError() {
                callback.onFailure();
            }

            @Override
            public void onSuccess() {
                // Each of the four extra fields is taken from the pending response only when that
                // value is non-empty; for example, pending extraInfo "x" with an empty extraData
                // sets responseEx.extraInfo to "x" and leaves extraData as it was.
                UserInfo.LoginResponse responseEx = PassportManager.getCurrentUser().getLoginResponse();
                // keep the values from the pending login response when present
                if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingLoginResponse().extraInfo)) {
                    responseEx.extraInfo = LoginManager.getInstance().getPendingLoginResponse().extraInfo;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingLoginResponse().extraData)) {
                    responseEx.extraData = LoginManager.getInstance().getPendingLoginResponse().extraData;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingLoginResponse().extraValue)) {
                    responseEx.extraValue = LoginManager.getInstance().getPendingLoginResponse().extraValue;
                }
                if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingLoginResponse().extraParam)) {
                    responseEx.extraParam = LoginManager.getInstance().getPendingLoginResponse().extraParam;
                }

                // Success is reported only after the merge above has run.
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure();
            }
        });
    }
}
