/*
 * Starts the third-party passport requests. Each method builds its URL from a helper object that
 * is also set as the response parser, sends the request through HttpRequestBuilder with caching
 * enabled, and returns the URL it built. The two login methods, loginByThirdParty and
 * loginWithCode, pass the parsed response's code and message to
 * ThirdPartyResultHandler.dispatchResultCode, which picks the LoginActionListener call; a
 * transport failure goes straight to onFailure. The other methods hand the caller's callback to
 * the request, except fetchUserProfile, which reduces the user-info reply to an icon/nickname map.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.login.AuthCookieLogin;
import com.iqiyi.passportsdk.thirdparty.login.ThirdPartyUnbind;
import com.iqiyi.passportsdk.thirdparty.login.WeixinLogin;
import com.iqiyi.passportsdk.thirdparty.login.XmSsoLogin;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPartyLogin {
    /**
     * 三方登录请求，返回请求URL
     */
    public static String loginByThirdParty(String uid, String access_token, final LoginActionListener callback) {
        // The same XmSsoLogin builds the URL and is then set as the response parser.
        final XmSsoLogin ssoLogin = new XmSsoLogin();

        String url = ssoLogin.getXmSsoUrl(uid, access_token);

        HttpRequestBuilder.of(UserInfo.LoginResponse.class)
                .setUrl(url)
                .setParser(ssoLogin)
                .enableCache()
                .send(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse loginResponse) {
                        handleLoginResponse(loginResponse);
                    }

                    public void handleLoginResponse(UserInfo.LoginResponse loginResponse) {
                        // An HTTP success can still be a failed login, and the result code
                        // decides; for example, code "P00801" ends in callback.onAccountFrozen().
                        ThirdPartyResultHandler.dispatchResultCode(loginResponse.code, loginResponse.msg, callback);
                    }

                    @Override
                    public void onFailure(Object object) {
                        callback.onFailure();
                    }
                });
        // Returned once send has been called; the request's outcome reaches only the callback.
        return url;
    }

    /**
     * 第三方验证请求，返回请求URL
     */
    public static String createAuthUrl(int bindType, ResponseCallback<String> callback) {
        // bindType is only passed to ThirdPartyUnbind, which builds the URL and parses the reply
        // into the String given to callback.
        final ThirdPartyUnbind createUrl = new ThirdPartyUnbind(bindType);
        String url = createUrl.getUnbindUrl();

        HttpRequestBuilder.of(String.class)
                .setUrl(url)
                .setParser(createUrl)
                .enableCache()
                .send(callback);
        return url;
    }

    /**
     * 获取AccessToken和Phone的请求，返回请求URL
     */
    public static String requestJsonData(ResponseCallback<JSONObject> callback) {
        final AuthCookieLogin jsonData = new AuthCookieLogin();
        String url = jsonData.getPaByAuthCookieUrl();

        // The JSONObject reply is not checked here; callers such as CustomLoginManager read
        // "access_token" and "phone" from it.
        HttpRequestBuilder.of(JSONObject.class)
                .setUrl(url)
                .setParser(jsonData)
                .setConnectTimeout(1)
                .enableCache().send(callback);

        return url;
    }

    /**
     * 获取头像和昵称
     */
    public static void fetchUserProfile(String accessToken, ResponseCallback<HashMap<String, String>> callback) {
        // Sends the stored auth cookie, the platform code from the passport config and the given
        // access token; the "1" argument is passed as is.
        PassportManager.getPassportApi().getWeixinInfo(PassportAccountInfo.getAuthCookie(), "1", PassportManager.getPassportConfig().getPlatformCode(), accessToken)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handleResponse(jsonObject);
                    }

                    public void handleResponse(JSONObject data) {
                        // Success needs all three conditions: a non-null reply, code "A00000" and
                        // a "data" object. Anything else falls through to onFailure(null).
                        if (data != null) {
                            if ("A00000".equals(data.optString("code"))) {
                                JSONObject profileJson = data.optJSONObject("data");
                                if (profileJson != null) {
                                    String avatar = profileJson.optString("icon");
                                    String empName = profileJson.optString("nickname");
                                    // Missing keys still succeed because optString yields an empty
                                    // string; for example, {"icon":"a.png"} gives nickname "".
                                    HashMap<String, String> extInfo = new HashMap<>();
                                    extInfo.put("icon", avatar);
                                    extInfo.put("nickname", empName);
                                    callback.onSuccess(extInfo);
                                    return;
                                }
                            }
                        }
                        // Calls this anonymous callback's own onFailure, which forwards null to
                        // the caller's callback.
                        onFailure(null);
                    }

                    @Override
                    public void onFailure(Object object) {
                        callback.onFailure(null);
                    }
                });
    }

    /**
     * 第三方code登录请求，返回请求URL
     */
    public static String loginWithCode(String code, final LoginActionListener callback) {
        WeixinLogin weixin = new WeixinLogin();
        String url = weixin.getWeixinCallbackUrl();

        HttpRequestBuilder.of(UserInfo.LoginResponse.class)
                .setUrl(url)
                .setRequestType(1)
                .setParams(weixin.buildWeixinParams(code))
                .setParser(weixin)
                .setConnectTimeout(1).enableCache()
                .send(new ResponseCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse loginResponse) {
                handleLoginResponse(loginResponse);
            }

            public void handleLoginResponse(UserInfo.LoginResponse loginResponse) {
                // Same dispatch as loginByThirdParty, so both login paths report through the same
                // LoginActionListener calls.
                ThirdPartyResultHandler.dispatchResultCode(loginResponse.code, loginResponse.msg, callback);
            }

            @Override
            public void onFailure(Object object) {
                callback.onFailure();
            }
        });
        return url;
    }
}
