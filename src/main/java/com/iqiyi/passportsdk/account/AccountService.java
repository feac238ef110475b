/*
 * Keeps one shared set of flow tokens and sends the account requests of the passport SDK: code
 * sending, logins, phone binding and replacing, password checks and resets, and phone
 * verification. Each public method reads login state from PassportManager, PassportAccountInfo and
 * LoginManager, builds a request through PassportManager.getApi(), and sends it with a
 * ResponseCallback. The callback then reads the JSON "code", updates shared state and reports to
 * an ActionCallback. Tokens written by one response are read by later requests, so calls have an
 * order: checkPhoneVerify stores the bind or replace token, replacePhoneNumber uses the bind token
 * and stores the reset token that updateAccountField sends, and changePassword uses the replace
 * token and stores the password token that resetPassword sends.
 */
package com.iqiyi.passportsdk.account;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.internal.ParamSigner;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginResultHandler;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.parser.RegionParser;
import com.iqiyi.passportsdk.thirdparty.login.MobileThirdPartyTokenLogin;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Final with a private constructor, so getInstance is the only way to reach it, and every flow
 * shares the token fields of that one object.
 */
public final class AccountService {

    /**
     * Volatile so that a thread reading it without the lock in getInstance sees a fully
     * constructed object, as double-checked locking needs.
     */
    private static volatile AccountService instance;

    /**
     * Sent as the session by exchangeAuthCookie when its sessionCode flag is false.
     */
    private String loginToken;
    /**
     * Stored by checkPhoneVerify for bindType 4; replacePhoneNumber sends it as the session and
     * switches to rebinding when it is empty.
     */
    private String bindToken;
    /**
     * Stored by checkPhoneVerify for bindType 2 and passed by changePassword to the password
     * check.
     */
    private String replaceToken;
    /**
     * Stored from the redirect answer of replacePhoneNumber and sent by updateAccountField.
     */
    private String resetToken;
    /**
     * Stored from the redirect answer of changePassword and sent by resetPassword.
     */
    private String pwdToken;
    /**
     * Set by fetchLevelInfo from the level data, next to the EnvCheckResult it hands to
     * LoginManager.
     */
    private String pendingToken;
    private String smsToken;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static AccountService getInstance() {
        if (instance == null) {
            synchronized (AccountService.class) {
                if (instance == null) {
                    instance = new AccountService();
                }
            }
        }
        return instance;
    }

    private AccountService() {
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getBindToken() {
        return bindToken;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }

    public String getReplaceToken() {
        return replaceToken;
    }

    public void setReplaceToken(String replaceToken) {
        this.replaceToken = replaceToken;
    }

    public void setResetToken(String token) {
        this.resetToken = token;
    }

    public String getResetToken() {
        return this.resetToken;
    }

    public void setPwdToken(String token) {
        this.pwdToken = token;
    }

    public String getPwdToken() {
        return this.pwdToken;
    }

    /**
     * Renews the current auth cookie with the given token and passes the returned "data" string to
     * processLoginData when the code matches; there is no callback, so the caller never learns the
     * outcome.
     */
    public void updateUserData(String token) {
        PassportManager.getApi().renewAuthCookie(PassportAccountInfo.getAuthCookie(), token)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                    }

                    public void handleResponse(org.json.JSONObject jSONObject) {
                        if ("".equals(jSONObject.optString("code"))) {
                            String userJsonData = jSONObject.optString("data");
                            // optString yields an empty string for a missing key, so an answer
                            // without data leaves the stored login as it is.
                            if (!PassportUtils.isEmpty(userJsonData)) {
                                LoginResultHandler.getInstance().processLoginData(userJsonData);
                            }
                        }
                    }
                });
    }

    public String getPendingToken() {
        return this.pendingToken;
    }

    public void setPendingToken(String token) {
        this.pendingToken = token;
    }

    public String getSmsToken() { return this.smsToken; }
    public void setSmsToken(String token) { this.smsToken = token; }

    public void sendCode(int type, String phone, String ticket, final SendCodeCallback callback) {
        // Sends an empty validate string and a null captcha token, so neither captcha field is
        // filled.
        sendCode(type, phone, ticket, "", null, callback);
    }

    public void sendCode(int type, String phone, String ticket, String captchaToken, final SendCodeCallback callback) {
        // Passes the captcha token on with an empty validate string.
        sendCode(type, phone, ticket, "", captchaToken, callback);
    }

    /**
     * clientCode carries the current auth cookie only when logged in, and authCookie the last auth
     * cookie only when LoginManager has one; otherwise both go out empty.
     */
    public void sendCode(int type, String phone, String ticket, String validateString, String captchaToken, final SendCodeCallback callback) {
        String clientCode = "";
        if (PassportManager.isLoggedIn()) {
            clientCode = PassportAccountInfo.getAuthCookie();
        }
        String authCookie = "";
        if (LoginManager.getInstance().hasLastAuthCookie()) {
            authCookie = LoginManager.getInstance().getLastAuthCookie();
        }
        // The captcha flag stays empty unless a captcha token was supplied
        String requireCaptcha = "";
        String captchaToken2 = "";
        // Any non-null token sets the flag, even an empty one: the overload given captchaToken ""
        // sends requireCaptcha "1" with an empty token, while the first overload's null sends both
        // empty.
        if (captchaToken != null) {
            requireCaptcha = "1";
            captchaToken2 = captchaToken;
        }
        // The type becomes a string by concatenation (4 gives "4"), the phone is signed with
        // ParamSigner, and the fixed "1" is sent unchanged on each call.
        PassportManager.getApi().sendCellphoneAuthCode(type + "", ParamSigner.sign(phone), ticket, validateString,
                LoginResultHandler.getInstance().getFingerprint(), PassportManager.getClientConfig().getAgentType(), "1", clientCode,
                requireCaptcha, captchaToken2, authCookie)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    public void handleResponse(org.json.JSONObject jSONObject2) {
                        org.json.JSONObject jSONObject3;
                        // The code is matched against fixed values in turn: success calls
                        // onSuccess, the next case asks for a captcha or shows the message, the
                        // one after rejects, and anything else goes to onFailure with the code and
                        // msg.
                        if ("".equals(jSONObject2.optString("code"))) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if ("".equals(jSONObject2.optString("code"))) {
                                jSONObject3 = jSONObject2.optJSONObject("data");
                                // A captcha is asked for only when data exists, its imgtype is 4
                                // and a callback is present; the secure send action path is then
                                // stored as LoginManager's verify path before onNeedCaptcha.
                                if (jSONObject3 != null && 4 == jSONObject3.optInt("imgtype") && callback != null) {
                                    LoginManager.getInstance().setVerifyPath("/apis/phone/secure_send_cellphone_authcode.action");
                                    callback.onNeedCaptcha();
                                } else if (callback != null) {
                                    // Any other answer in this case shows the server's msg text as
                                    // it is.
                                    callback.onErrorMessage(jSONObject2.optString("msg"));
                                }
                            } else if ("".equals(jSONObject2.optString("code"))) {
                                if (callback != null) {
                                    callback.onRejected();
                                }
                            } else if (callback != null) {
                                callback.onFailure(jSONObject2.optString("code"), jSONObject2.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Loads the supported area codes, with argument 1, and turns them into a Region list; a null
     * list and a network error both end in onLoadFailed.
     */
    public void fetchRegions(final RegionListCallback callback) {
        HttpRequestBuilder<List<Region>> request = PassportManager.getApi()
                .getSupportAreaCodes(1);
        // The parser must be set before send, since onResponse casts the result to List<Region>.
        request.setParser(new RegionParser());
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleRegions((List<Region>) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            public void handleRegions(List<Region> regions) {
                // A null list means the response could not be parsed into regions, so it is
                // reported as a load failure.
                if (regions != null) {
                    if (callback != null) {
                        callback.onRegionsLoaded(regions);
                    }
                } else if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }

    /**
     * Chooses one of two login paths: in mobile SDK mode a token URL is fetched and parsed into a
     * string, otherwise the username and password login is called and its JSON parsed into a login
     * response.
     */
    public void loginWithCredentials(final String username, final String password, String portraitUrl, final ActionCallback callback) {
        if (LoginManager.getInstance().isMobileSdkLogin()) {
            // One object both builds the request URL and parses the answer into the String that
            // handleToken receives.
            final MobileThirdPartyTokenLogin loginParser = new MobileThirdPartyTokenLogin();
            HttpRequestBuilder.of(String.class)
                    .setUrl(loginParser.buildMobileTokenLoginUrl(username, password, portraitUrl))
                    .setParser(loginParser)
                    .enableCache()
                    .send(new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleToken((String) response);
                        }

                        @Override
                        public void onError(Object obj) {
                            if (callback != null) {
                                callback.onNetworkError();
                            }
                        }

                        public void handleToken(String token) {
                            // The parsed string is treated as a result code: fetchUserInfoIfNeeded
                            // loads the user only when it matches its fixed value, and otherwise
                            // reports it as the failure code.
                            fetchUserInfoIfNeeded(token, callback);
                        }
                    });
        } else {
            String email = "";
            if (LoginManager.getInstance().hasLastAuthCookie()) {
                // The variable named email carries the encoded last auth cookie when one exists.
                email = PassportUtils.encode(LoginManager.getInstance().getLastAuthCookie());
            }
            String safeToken = PassportUtils.getDeviceInfo(PassportManager.getContext());
            // A null device info is replaced by an empty string, so the request never receives
            // null.
            if (safeToken == null) {
                safeToken = "";
            }
            // The fixed arguments and the field list are sent unchanged on every call.
            PassportManager.getApi()
                    .login("18", username, password, portraitUrl, "1", "1", email,
                            "userinfo,qiyi_vip,qiyi_tennis_vip,fun_vip", safeToken, "1")
                    .send(new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((org.json.JSONObject) response);
                        }

                        @Override
                        public void onError(Object obj) {
                            if (callback != null) {
                                callback.onNetworkError();
                            }
                        }

                        public void handleResponse(org.json.JSONObject jSONObject) {
                            // A null result means the JSON could not be read as a login response,
                            // and is reported as onFailure(null, null).
                            UserInfo.LoginResponse loginResponse = new LoginResponseParser(1).parseLoginResponse(jSONObject);
                            if (loginResponse != null) {
                                // Calls equals on code, so the parser must fill code whenever it
                                // returns a response.
                                if (loginResponse.code.equals("")) {
                                    // The msg value picks the ending: one case stores the login
                                    // and calls onSuccess at once, the other hands the callback to
                                    // completeLogin, which reports on its own.
                                    if (!"".equals(loginResponse.msg)) {
                                        LoginResultHandler.getInstance().onLoginSuccess(loginResponse, username, password, false);
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    } else {
                                        LoginResultHandler.getInstance().completeLogin(loginResponse, username, password, false, null, callback);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure(loginResponse.code, loginResponse.msg);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null, null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The error string decides the path: on a match the user info is fetched with the authcookie
     * of LoginManager's pending login response, otherwise the string is reported as the failure
     * code with no message.
     */
    private void fetchUserInfoIfNeeded(String error, final ActionCallback callback) {
        if ("".equals(error)) {
            PassportManager.fetchUserInfo(LoginManager.getInstance().getPendingLoginResponse().authcookie, new ActionCallback() {
                @Override
                public void onSuccess() {
                    final UserInfo.LoginResponse loginResponse = PassportManager.getCurrentUser().getLoginResponse();
                    // Copies extraData, extraInfo, userToken and bindHint from the pending
                    // response onto the current user's login response before onSuccess, so callers
                    // see them there.
                    loginResponse.extraData = LoginManager.getInstance().getPendingLoginResponse().extraData;
                    loginResponse.extraInfo = LoginManager.getInstance().getPendingLoginResponse().extraInfo;
                    loginResponse.userToken = LoginManager.getInstance().getPendingLoginResponse().userToken;
                    loginResponse.bindHint = LoginManager.getInstance().getPendingLoginResponse().bindHint;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(error, null);
            }
        }
    }

    /**
     * deviceId carries the auth cookie only for bindType 26 while logged in; the authcookie
     * argument prefers the encoded session token and falls back to the encoded last auth cookie,
     * else it stays empty.
     */
    public void checkPhoneVerify(final String phone, String code, String ticket, final int bindType, final ActionCallback callback) {
        String deviceId = "";
        if (bindType == 26 && PassportManager.isLoggedIn()) {
            deviceId = PassportAccountInfo.getAuthCookie();
        }
        String authcookie = "";
        if (!TextUtils.isEmpty(LoginManager.getInstance().getSessionToken())) {
            authcookie = PassportUtils.encode(LoginManager.getInstance().getSessionToken());
        } else if (LoginManager.getInstance().hasLastAuthCookie()) {
            authcookie = PassportUtils.encode(LoginManager.getInstance().getLastAuthCookie());
        }
        // The code is encoded and bindType sent as text, for example 4 as "4".
        PassportManager.getApi().verifyMobileAuthCode(phone, PassportUtils.encode(code), ticket, String.valueOf(bindType),
                deviceId, "1", authcookie)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    public void handleResponse(org.json.JSONObject jSONObject) {
                        VerifyPhoneResult vpr;
                        if ("".equals(jSONObject.optString("code"))) {
                            JSONObject jSONObject3 = jSONObject.optJSONObject("data");
                            if (jSONObject3 != null) {
                                String bindToken = jSONObject3.optString("token");
                                // The returned token is kept only for two types: 4 stores it as
                                // the bind token for replacePhoneNumber, 2 as the replace token
                                // for changePassword; any other type drops it.
                                if (bindType == 4) {
                                    AccountService.getInstance().setBindToken(bindToken);
                                } else if (bindType == 2) {
                                    AccountService.getInstance().setReplaceToken(bindToken);
                                }
                                // The verifyPhoneResult block replaces LoginManager's
                                // VerifyPhoneResult; onSuccess still fires when data or this block
                                // is missing.
                                if (jSONObject3.has("verifyPhoneResult")) {
                                    org.json.JSONObject jSONObject4 = jSONObject3.optJSONObject("verifyPhoneResult");
                                    if (jSONObject4 != null) {
                                        vpr = new VerifyPhoneResult();
                                        vpr.newUser = jSONObject4.optInt("newUser");
                                        vpr.toBind = jSONObject4.optInt("toBind");
                                        vpr.bindType = jSONObject4.optInt("bind_type");
                                        vpr.accountType = jSONObject4.optString("accountType");
                                        vpr.name = jSONObject4.optString("name");
                                        LoginManager.getInstance().setVerifyPhoneResult(vpr);
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Logged in, qyid is the auth cookie, authcookie the current user token and the session empty;
     * logged out, only the session token is used.
     */
    public void bindPhoneNumber(boolean rebinding, final String phone, final String code, final String password, String sessionCode, final ActionCallback callback) {
        String qyid = "";
        String authcookie = "";
        String session;
        if (PassportManager.isLoggedIn()) {
            qyid = PassportAccountInfo.getAuthCookie();
            authcookie = PassportManager.getCurrentUser().getLoginResponse().userToken;
            session = "";
        } else {
            session = LoginManager.getInstance().getSessionToken();
        }
        // rebinding true sends bind type 26, false sends 3.
        int mbindType = rebinding ? 26 : 3;
        String authcookiePhone = "";
        // When logged in the session is empty, so this falls to the encoded last auth cookie, or
        // stays empty if there is none.
        if (!TextUtils.isEmpty(session)) {
            authcookiePhone = PassportUtils.encode(session);
        } else if (LoginManager.getInstance().hasLastAuthCookie()) {
            authcookiePhone = PassportUtils.encode(LoginManager.getInstance().getLastAuthCookie());
        }
        // The password and device id are encoded, and the session code is signed and then encoded.
        PassportManager.getApi().directBindPhone(phone, code, qyid,
                PassportUtils.encode(password), "1",
                PassportUtils.encode(ParamSigner.sign(sessionCode)),
                PassportUtils.encode(PassportManager.getClientConfig().getDeviceId()), authcookie,
                String.valueOf(mbindType), authcookiePhone)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    public void handleResponse(org.json.JSONObject jSONObject) {
                        UserInfo oldInfo;
                        if ("".equals(jSONObject.optString("code"))) {
                            String cookie = null;
                            JSONObject jSONObject3 = jSONObject.optJSONObject("data");
                            if (jSONObject3 != null) {
                                cookie = jSONObject3.optString("authcookie");
                            }
                            // Logged in, the stored login response is updated in place (bindHint
                            // cleared, authcookie replaced only by a non-empty returned cookie)
                            // and saved with setUserInfo; logged out, loginAfterBind takes the
                            // cookie and reports to the callback itself.
                            if (PassportManager.isLoggedIn()) {
                                oldInfo = PassportManager.getUserInfo();
                                oldInfo.getLoginResponse().phone = code;
                                oldInfo.getLoginResponse().bindHint = "";
                                if (!PassportUtils.isEmpty(cookie)) {
                                    oldInfo.getLoginResponse().authcookie = cookie;
                                }
                                PassportManager.setUserInfo(oldInfo);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                PassportManager.loginAfterBind(phone, code, cookie, callback);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * sessionCode true sends LoginManager's session token, false sends this service's loginToken;
     * the phone is signed and the device name encoded.
     */
    public void exchangeAuthCookie(String phone, boolean sessionCode, final ActionCallback callback) {
        String session;
        if (sessionCode) {
            session = LoginManager.getInstance().getSessionToken();
        } else {
            session = AccountService.getInstance().getLoginToken();
        }
        PassportManager.getApi().authorizeBySession(PassportAccountInfo.getAuthCookie(), ParamSigner.sign(phone), session,
                PassportUtils.encode(PassportManager.getClientConfig().getDeviceName()),
                PassportManager.getClientConfig().getDeviceType(), PassportManager.getClientConfig().getDeviceId())
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    public void handleResponse(org.json.JSONObject jSONObject) {
                        // Success needs both the matching code and a data object; a matching code
                        // with no data falls through to onFailure with that code.
                        if ("".equals(jSONObject.optString("code"))) {
                            JSONObject jSONObject3 = jSONObject.optJSONObject("data");
                            if (jSONObject3 != null) {
                                String cookie = jSONObject3.optString("authcookie");
                                LoginResultHandler.getInstance().processLoginData(cookie);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                                // Returns so the success path does not also reach the failure call
                                // below.
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                        }
                    }
                });
    }

    /**
     * Returns the request URL right after sending, before any answer has arrived.
     */
    public String replacePhoneNumber(boolean rebinding, String phone, final String code, final String password, final ActionCallbackWithRedirect callback) {
        String mrebinding = "";
        String session = getInstance().getBindToken();
        // Without a stored bind token the request is sent as a rebinding
        if (rebinding || TextUtils.isEmpty(session)) {
            // For example rebinding false with a stored bind token "abc" sends mrebinding "" and
            // session "abc"; rebinding true sends "1" and an empty session whatever is stored.
            mrebinding = "1";
            session = "";
        }
        HttpRequestBuilder<org.json.JSONObject> request = PassportManager.getApi()
                .replacePhone(PassportAccountInfo.getAuthCookie(),
                        phone, code, password, "1", session,
                        mrebinding, PassportManager.getClientConfig().getDeviceId());
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((org.json.JSONObject) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            public void handleResponse(org.json.JSONObject jSONObject) {
                // On success the phone field of the stored login response is overwritten and the
                // user info saved before onSuccess.
                if ("".equals(jSONObject.optString("code"))) {
                    UserInfo info = PassportManager.getUserInfo();
                    info.getLoginResponse().phone = password;
                    PassportManager.setUserInfo(info);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // opt returns the raw value instead of a string, so only a String code can
                    // match here.
                    if ("".equals(jSONObject.opt("code"))) {
                        JSONObject jSONObject3 = jSONObject.optJSONObject("data");
                        if (jSONObject3 != null) {
                            // The returned token is kept as the reset token that
                            // updateAccountField sends later.
                            String cookie = jSONObject3.optString("token");
                            AccountService.getInstance().setResetToken(cookie);
                        }
                        // The verify path is set to the replace phone action only when a callback
                        // is present, just before onRedirect.
                        if (callback != null) {
                            LoginManager.getInstance().setVerifyPath("/apis/phone/replace_phone.action");
                            callback.onRedirect();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                        }
                    }
                }
            }
        });
        return request.getUrl();
    }

    /**
     * userId carries the auth cookie only when logged in; the reset token stored by
     * replacePhoneNumber's redirect goes with the request.
     */
    public void updateAccountField(final String field, final String newValue, String user, final ActionCallback callback) {
        String userId = "";
        if (PassportManager.isLoggedIn()) {
            userId = PassportAccountInfo.getAuthCookie();
        }
        String token = AccountService.getInstance().getResetToken();
        HttpRequestBuilder<org.json.JSONObject> request = PassportManager.getApi()
                .updateAccount(userId, field, newValue, user, token);
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((org.json.JSONObject) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            public void handleResponse(org.json.JSONObject jSONObject) {
                // Uses opt, so the code must come back as a String to count as success.
                if ("".equals(jSONObject.opt("code"))) {
                    UserInfo info = PassportManager.getUserInfo();
                    // On success the stored phone becomes newValue and the user info is saved
                    // before onSuccess.
                    info.getLoginResponse().phone = newValue;
                    PassportManager.setUserInfo(info);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Sends the password token stored by changePassword's redirect and the new password signed
     * with ParamSigner; j_from is the auth cookie only when logged in.
     */
    public void resetPassword(String newPassword, String auth_cookie, final ActionCallback callback) {
        String j_from = "";
        if (PassportManager.isLoggedIn()) {
            j_from = PassportAccountInfo.getAuthCookie();
        }
        String j_pwd_token = AccountService.getInstance().getPwdToken();
        String j_password = ParamSigner.sign(newPassword);
        PassportManager.getApi().savePassword(j_from, auth_cookie, j_pwd_token, j_password)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((org.json.JSONObject) response);
                    }

                    @Override
                    public void onError(Object obj) {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }

                    public void handleResponse(org.json.JSONObject jSONObject) {
                        if ("".equals(jSONObject.optString("code"))) {
                            JSONObject jSONObject3 = jSONObject.optJSONObject("data");
                            // The returned authcookie is processed only when data exists, but
                            // onSuccess fires either way.
                            if (jSONObject3 != null) {
                                String cookie = jSONObject3.optString("authcookie");
                                LoginResultHandler.getInstance().processLoginData(cookie);
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                            }
                        }
                    }
                });
    }

    /**
     * Checks the old password, signed, with the replace token stored by checkPhoneVerify for
     * bindType 2, and returns the request URL right after sending.
     */
    public String changePassword(String oldPassword, final ActionCallbackWithRedirect callback) {
        String j_from = "";
        if (PassportManager.isLoggedIn()) {
            j_from = PassportAccountInfo.getAuthCookie();
        }
        String token = AccountService.getInstance().getReplaceToken();
        HttpRequestBuilder<org.json.JSONObject> request = PassportManager.getApi()
                .checkPassword(j_from, token, ParamSigner.sign(oldPassword),
                        PassportManager.getClientConfig().getDeviceId());
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((org.json.JSONObject) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            public void handleResponse(org.json.JSONObject jSONObject) {
                if ("".equals(jSONObject.optString("code"))) {
                    JSONObject data = jSONObject.optJSONObject("data");
                    if (data != null) {
                        String cookie = data.optString("authcookie");
                        LoginResultHandler.getInstance().processLoginData(cookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // In the redirect case the returned token becomes the password token for
                    // resetPassword, and the verify path is set to the new password page only when
                    // a callback is present, before onRedirect.
                    if ("".equals(jSONObject.opt("code"))) {
                        JSONObject data = jSONObject.optJSONObject("data");
                        if (data != null) {
                            String pwdToken = data.optString("token");
                            AccountService.getInstance().setPwdToken(pwdToken);
                        }
                        if (callback != null) {
                            LoginManager.getInstance().setVerifyPath("/pages/secure/password/new_save_pwd.action");
                            callback.onRedirect();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(jSONObject.optString("code"), jSONObject.optString("msg"));
                        }
                    }
                }
            }
        });
        return request.getUrl();
    }

    /**
     * Verifies the login environment with the signed password and signed user name, the user id,
     * the type and the device fingerprint, and returns the request URL right after sending; "1.0"
     * and 1 are fixed.
     */
    public String fetchLevelInfo(String password, String code, int type, final ActionCallback callback) {
        HttpRequestBuilder<org.json.JSONObject> request = PassportManager.getApi()
                .verifyLoginEnv(PassportAccountInfo.getAuthCookie(), "1.0", code,
                        ParamSigner.sign(password), PassportAccountInfo.getUserId(),
                        ParamSigner.sign(PassportAccountInfo.getUserName()), type,
                        1, LoginResultHandler.getInstance().getFingerprint(),
                        PassportManager.getClientConfig().getDeviceId());
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((org.json.JSONObject) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            public void handleResponse(org.json.JSONObject jSONObject) {
                // The code is read once and reused for both checks and for the failure report.
                String errorCode = jSONObject.optString("code");
                if ("".equals(errorCode)) {
                    JSONObject data = jSONObject.optJSONObject("data");
                    if (data != null) {
                        String cookie = data.optString("authcookie");
                        LoginResultHandler.getInstance().processLoginData(cookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    EnvCheckResult result;
                    if ("".equals(errorCode)) {
                        JSONObject data = jSONObject.optJSONObject("data");
                        if (data != null) {
                            // The level and token sit in a data object nested inside data; both
                            // must exist for anything to be stored.
                            JSONObject levelData = data.optJSONObject("data");
                            if (levelData != null) {
                                result = new EnvCheckResult();
                                result.level = levelData.optInt("level");
                                result.token = levelData.optString("token");
                                // State is stored before onFailure runs, so a callback reading the
                                // pending token or LoginManager's EnvCheckResult already sees the
                                // new values.
                                AccountService.getInstance().setPendingToken(result.token);
                                LoginManager.getInstance().setEnvCheckResult(result);
                            }
                        }
                    }
                    // This branch always ends in onFailure, even after the level data was stored.
                    if (callback != null) {
                        callback.onFailure(errorCode, jSONObject.optString("msg"));
                    }
                }
            }
        });
        return request.getUrl();
    }

    /**
     * The four login methods below send the same frame: the session token, 1, three
     * method-specific values, the fingerprint, 26 and qyid, the auth cookie when logged in, and
     * then hand the request to handleLoginResponse.
     */
    public void loginByPhone(String phone, String code, String ticket, final ActionCallback callback) {
        String qyid = "";
        if (PassportManager.isLoggedIn()) {
            qyid = PassportAccountInfo.getAuthCookie();
        }
        HttpRequestBuilder<UserInfo.LoginResponse> request = PassportManager.getApi()
                .verifyPhoneAccount(LoginManager.getInstance().getSessionToken(), 1, phone, code, ticket,
                        LoginResultHandler.getInstance().getFingerprint(), 26, qyid);
        handleLoginResponse(request, callback);
    }

    public void loginByCode(String phone, String code, String ticket, final ActionCallback callback) {
        String qyid = "";
        if (PassportManager.isLoggedIn()) {
            qyid = PassportAccountInfo.getAuthCookie();
        }
        HttpRequestBuilder<UserInfo.LoginResponse> request = PassportManager.getApi()
                .switchLogin(LoginManager.getInstance().getSessionToken(), 1, phone, code, ticket,
                        LoginResultHandler.getInstance().getFingerprint(), 26, qyid);
        // Same frame as loginByPhone, sent to the switch login request.
        handleLoginResponse(request, callback);
    }

    public void loginByQrCode(String id, String loginToken, String qrLogin, final ActionCallback callback) {
        String qyid = "";
        if (PassportManager.isLoggedIn()) {
            qyid = PassportAccountInfo.getAuthCookie();
        }
        HttpRequestBuilder<UserInfo.LoginResponse> request = PassportManager.getApi()
                .bindLogin(LoginManager.getInstance().getSessionToken(), 1, id, loginToken, qrLogin,
                        LoginResultHandler.getInstance().getFingerprint(), 26, qyid);
        // Same frame, with the id, login token and QR login values as the three specific
        // arguments.
        handleLoginResponse(request, callback);
    }

    public void loginByThirdParty(String authcode, String login_key, String api_name, final ActionCallback callback) {
        String qyid = "";
        if (PassportManager.isLoggedIn()) {
            qyid = PassportAccountInfo.getAuthCookie();
        }
        HttpRequestBuilder<UserInfo.LoginResponse> request = PassportManager.getApi()
                .thirdpartyReg(LoginManager.getInstance().getSessionToken(), 1, authcode, login_key, api_name,
                        LoginResultHandler.getInstance().getFingerprint(), 26, qyid);
        // Same frame, with the auth code, login key and API name as the specific arguments.
        handleLoginResponse(request, callback);
    }

    /**
     * Sets a LoginResponseParser(2) on the given request before sending; the callback then
     * receives a parsed login response, or null when parsing fails.
     */
    private void handleLoginResponse(HttpRequestBuilder<UserInfo.LoginResponse> request, final ActionCallback callback) {
        request.setParser(new LoginResponseParser(2)).send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((UserInfo.LoginResponse) response);
            }

            @Override
            public void onError(Object obj) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            public void handleResponse(UserInfo.LoginResponse loginResponse) {
                if (loginResponse != null) {
                    if (loginResponse.code.equals("")) {
                        // Login type 1 is set before onLoginSuccess, which gets empty username and
                        // password because these flows have none.
                        LoginResultHandler.getInstance().setLoginType(1);
                        LoginResultHandler.getInstance().onLoginSuccess(loginResponse, "", "", false);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(loginResponse.code, loginResponse.msg);
                        }
                    }
                } else {
                    // A null response is reported as onFailure(null, null).
                    if (callback != null) {
                        callback.onFailure(null, null);
                    }
                }
            }
        });
    }

    /** Checks the phone of the logged-in account with the code sent to it. */
    public void verifyXsbPhone(String areaCode, String phone, String authCode, final ActionCallback callback) {
        // The fixed verify type 3 is sent, and the JSON answer goes through sendVerifyRequest.
        sendVerifyRequest(PassportManager.getApi().verifyAccountPhone(PassportAccountInfo.getAuthCookie(),
                areaCode, phone, authCode, 3), callback);
    }

    /** Checks a phone for the account; the answer's states go to LoginManager's VerifyPhoneResult. */
    public void verifyPhoneForAccount(String areaCode, String authCode, String phone, int verifyType,
                                      final ActionCallback callback) {
        // Same request as verifyXsbPhone, with the caller's verifyType in place of 3.
        sendVerifyRequest(PassportManager.getApi().verifyAccountPhone(PassportAccountInfo.getAuthCookie(),
                areaCode, phone, authCode, verifyType), callback);
    }

    public void verifyNewPhone(String areaCode, String phone, String authCode, ActionCallback callback) {
        // The four verify methods differ only in the choice number: 0 here, then 1, 2 and 3.
        choosePhone(0, areaCode, phone, authCode, callback);
    }

    public void verifyPhoneChoiceFirst(String areaCode, String phone, String authCode, ActionCallback callback) {
        choosePhone(1, areaCode, phone, authCode, callback);
    }

    public void verifyPhoneChoiceSecond(String areaCode, String phone, String authCode, ActionCallback callback) {
        choosePhone(2, areaCode, phone, authCode, callback);
    }

    public void verifyPhoneChoiceThird(String areaCode, String phone, String authCode, ActionCallback callback) {
        choosePhone(3, areaCode, phone, authCode, callback);
    }

    /**
     * Sends the choice with the auth cookie, area code, phone and auth code, and leaves the answer
     * to sendVerifyRequest.
     */
    private void choosePhone(int choice, String areaCode, String phone, String authCode, ActionCallback callback) {
        sendVerifyRequest(PassportManager.getApi().chooseAccountPhone(PassportAccountInfo.getAuthCookie(),
                areaCode, phone, authCode, choice), callback);
    }

    /**
     * Unlike most methods here, the callback is called without a null check, so it must not be
     * null.
     */
    private void sendVerifyRequest(HttpRequestBuilder<JSONObject> request, final ActionCallback callback) {
        request.send(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                // "A00000" is the success code here; data, when present, replaces LoginManager's
                // VerifyPhoneResult, and onSuccess fires even without data.
                if ("A00000".equals(json.optString("code"))) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        VerifyPhoneResult vpr = new VerifyPhoneResult();
                        vpr.accountStatus = data.optInt("accountStatus");
                        vpr.bindStatus = data.optInt("bindStatus");
                        vpr.passwordStatus = data.optInt("passwordStatus");
                        vpr.accountName = data.optString("accountName");
                        vpr.phone = data.optString("phone");
                        vpr.firstPhone = data.optString("firstPhone");
                        vpr.secondPhone = data.optString("secondPhone");
                        LoginManager.getInstance().setVerifyPhoneResult(vpr);
                    }
                    callback.onSuccess();
                } else {
                    callback.onFailure(json.optString("code"), json.optString("msg"));
                }
            }

            @Override
            public void onError(Object obj) {
                // A network error goes straight to onNetworkError, which the ActionCallback
                // default turns into onFailure(null, null).
                callback.onNetworkError();
            }
        });
    }

    /** Logs in with a verified phone and its code; envinfo goes with the request as it is. */
    public void loginWithAuthCode(boolean verified, String areaCode, String phone, String authCode, String envinfo,
                                  final ActionCallback callback) {
        // verified is sent as 1 or 0; the fixed 1 and two empty strings are sent unchanged; the
        // callback must not be null.
        PassportManager.getApi().cellphoneAuthCodeLogin(areaCode, phone, authCode, verified ? 1 : 0, 1, "", "", envinfo)
                .send(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        UserInfo.LoginResponse loginResponse = new LoginResponseParser(1)
                                .parseLoginResponse((JSONObject) response);
                        // Success needs a parsed response with code "A00000"; a parsed response
                        // with another code reports that code and msg, and an unparsed one reports
                        // onFailure(null, null).
                        if (loginResponse != null && "A00000".equals(loginResponse.code)) {
                            LoginResultHandler.getInstance().onLoginSuccess(loginResponse, "", "", false);
                            callback.onSuccess();
                        } else if (loginResponse != null) {
                            callback.onFailure(loginResponse.code, loginResponse.msg);
                        } else {
                            callback.onFailure(null, null);
                        }
                    }

                    @Override
                    public void onError(Object obj) {
                        callback.onNetworkError();
                    }
                });
    }
}
