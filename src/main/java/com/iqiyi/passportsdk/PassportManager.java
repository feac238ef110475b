package com.iqiyi.passportsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.PingbackSender;
import com.iqiyi.passportsdk.api.StateCallback;
import com.iqiyi.passportsdk.api.UserInfoHolder;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.RequestExecutor;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.api2.PassportApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.ApiProxyFactory;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The passport SDK's entry point: what the host handed in at start, the signed-in user, the
 * login/logout state callbacks, and the requests that sign a user in or out.
 *
 * Requests go to the hosts named in the API; the setting "ppq.passport.host" (a system property,
 * or setServerHost) sends them all to one server instead, e.g. "127.0.0.1:8090" over plain http.
 */
public final class PassportManager {
    private static final String TAG = "PassportManager";
    private static Context context;
    private static com.iqiyi.passportsdk.a.ClientValues clientConfig;
    private static RequestExecutor httpClient;
    private static UserInfoHolder userInfoHolder;
    private static com.iqiyi.passportsdk.a.HostDelegate delegate;
    private static com.iqiyi.passportsdk.a.HostServices logger;
    private static PingbackSender pingback;
    private static Object extras;
    private static final List<Class<?>> modules = new ArrayList<>();
    private static final List<StateCallback> stateCallbacks = new ArrayList<>();
    private static final List<UserInfoObserver> userInfoObservers = new ArrayList<>();
    private static UserInfo currentUser;
    private static PassportApi api;
    private static String serverHost = System.getProperty("ppq.passport.host");

    private PassportManager() {
    }

    public static void init(Context appContext, com.iqiyi.passportsdk.a.f.InitConfig config) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        clientConfig = config.clientConfig;
        httpClient = config.httpClient;
        userInfoHolder = config.userInfoHolder;
        delegate = config.delegate;
        logger = config.logger;
        pingback = config.pingback;
        currentUser = null;
        HostHelper.INSTANCE.dfpAsked.set(false);
    }

    public static void setExtras(Object hostExtras) {
        extras = hostExtras;
    }

    public static Object getExtras() {
        return extras;
    }

    /** Optional SDK parts the host includes (device lock, interflow, account UI). */
    public static void registerModule(Class<?> module) {
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }

    public static boolean hasModule(Class<?> module) {
        return modules.contains(module);
    }

    public static void setServerHost(String host) {
        serverHost = host;
    }

    /** The url to call: with a server host set, its scheme and host are replaced by it. */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(serverHost) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        return "http://" + serverHost + (end < 0 ? "" : url.substring(end));
    }

    /** Hands a request to the host's HTTP client (action 312 of the passport module). */
    public static void execute(HttpRequestBuilder request) {
        request.setUrl(resolveUrl(request.getUrl()));
        PassportLog.log(TAG, request.toString());
        if (httpClient == null) {
            if (request.getCallback() != null) {
                request.getCallback().onFailure(null);
            }
            return;
        }
        httpClient.execute(request);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static com.iqiyi.passportsdk.a.ClientValues getClientValues() {
        return clientConfig;
    }

    public static com.iqiyi.passportsdk.a.HostDelegate getDelegate() {
        return delegate;
    }

    public static com.iqiyi.passportsdk.a.HostServices getLogger() {
        return logger;
    }

    public static PingbackSender getPingback() {
        return pingback;
    }

    /** The host's client values, storage and toasts, under the names the pages use. */
    public static HostHelper getConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientInfo() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getDeviceInfo() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getToastHelper() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getToaster() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getUiHelper() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPrefs() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPreferences() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientHelper() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClient() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientAdapter() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientUi() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getComponent() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getModule() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getNavigator() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPassportConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPassportSettings() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPhoneCheckConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getSdkConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getEditConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getFeatureConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getAppConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getAccountConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getHelpHandler() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getFeedbackHelper() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getUiAction() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getUiDelegate() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getUiService() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getHostBridge() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getDialogs() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getSessionInfo() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getFlags() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getAccountHelper() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getClientCallback() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getUiConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getSessionManager() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getPageNavigator() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getThirdpartyConfig() {
        return HostHelper.INSTANCE;
    }

    public static HostHelper getAccountApi() {
        return HostHelper.INSTANCE;
    }

    /** A debuggable build of the app logs the account details of the protect page. */
    public static boolean isDebug() {
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static final PassportManager INSTANCE = new PassportManager();
    /** The third-party profiles (nickname, avatar) fetched during a login, by login type. */
    public java.util.Map<String, com.iqiyi.passportsdk.model.SnsUserInfo> snsUserInfoMap = new java.util.HashMap<>();
    private final LifecycleListener lifecycleListener = new LifecycleListener();

    public static PassportManager getInstance() {
        return INSTANCE;
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /** Told when an account page comes to the front and when it leaves; both go to the passport log. */
    public static class LifecycleListener {
        public void onResume(Context page) {
            PassportLog.log(TAG, "page resumed: " + page.getClass().getSimpleName());
        }

        public void onPause(Context page) {
            PassportLog.log(TAG, "page paused: " + page.getClass().getSimpleName());
        }
    }

    // ---- the user ----

    public static synchronized UserInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = userInfoHolder != null ? userInfoHolder.getUserInfo() : null;
            if (currentUser == null) {
                currentUser = new UserInfo();
            }
        }
        return currentUser;
    }

    public static UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public static void setCurrentUser(UserInfo user) {
        UserInfo old;
        synchronized (PassportManager.class) {
            old = currentUser;
            currentUser = user;
            if (userInfoHolder != null && user != null) {
                userInfoHolder.setUserInfo(user);
            }
        }
        List<UserInfoObserver> observers;
        synchronized (userInfoObservers) {
            observers = new ArrayList<>(userInfoObservers);
        }
        for (UserInfoObserver observer : observers) {
            observer.onUserInfoChanged(old, user);
        }
    }

    static void addUserInfoObserver(UserInfoObserver observer) {
        synchronized (userInfoObservers) {
            userInfoObservers.add(observer);
        }
    }

    static void removeUserInfoObserver(UserInfoObserver observer) {
        synchronized (userInfoObservers) {
            userInfoObservers.remove(observer);
        }
    }

    public static void setUserInfo(UserInfo user) {
        setCurrentUser(user);
    }

    public static void saveUserInfo(UserInfo user) {
        setCurrentUser(user);
    }

    public static boolean isLoggedIn() {
        UserInfo user = getCurrentUser();
        return user.getLoginType() == UserInfo.LoginType.LOGIN && user.getLoginResponse() != null
                && !TextUtils.isEmpty(user.getLoginResponse().authcookie);
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * A callback is one request's: a newer one of the same kind (the login page opened again)
     * takes the place of the one before, so each sign-in is told once.
     */
    public static void registerStateCallback(StateCallback callback) {
        synchronized (stateCallbacks) {
            if (callback != null) {
                for (int i = stateCallbacks.size() - 1; i >= 0; i--) {
                    if (stateCallbacks.get(i).getClass() == callback.getClass()) {
                        stateCallbacks.remove(i);
                    }
                }
                stateCallbacks.add(callback);
            }
        }
    }

    public static void unregisterStateCallback(StateCallback callback) {
        synchronized (stateCallbacks) {
            stateCallbacks.remove(callback);
        }
    }

    private static List<StateCallback> callbacks() {
        synchronized (stateCallbacks) {
            return new ArrayList<>(stateCallbacks);
        }
    }

    /**
     * A successful login: the user becomes LOGIN with this response, the account and area code are
     * kept for the re-login pages, and the state callbacks hear onStarted, unless this cookie's user
     * was signed in already (the home page's check of the login is no new sign-in).
     */
    public static void onLoginSuccess(UserInfo.LoginResponse response) {
        boolean refresh = isLoggedIn() && TextUtils.equals(response.authcookie, getCurrentUser().getLoginResponse().authcookie);
        response.avatarUrl = response.icon;
        response.signature = response.selfIntro;
        UserInfo user = new UserInfo();
        user.setLoginType(UserInfo.LoginType.LOGIN);
        user.setLoginResponse(response);
        String account = !TextUtils.isEmpty(response.phone) ? response.phone
                : !TextUtils.isEmpty(response.userPhone) ? response.userPhone : response.email;
        user.setUserAccount(!TextUtils.isEmpty(account) ? account : getCurrentUser().getUserAccount());
        user.setAreaCode(!TextUtils.isEmpty(response.areaCode) ? response.areaCode
                : !TextUtils.isEmpty(response.userAreaCode) ? response.userAreaCode : getCurrentUser().getAreaCode());
        user.setLastIcon(response.icon);
        setCurrentUser(user);
        LoginManager.getInstance().setLoginResponse(response);
        for (StateCallback callback : refresh ? new ArrayList<StateCallback>() : callbacks()) {
            callback.onStarted();
        }
    }

    /**
     * Signs the user out: the server is told (when a cookie is held), the local user keeps only
     * the account, area code, icon and phone (for the re-login pages), and the state callbacks hear onFailed.
     */
    public static void logout() {
        UserInfo old = getCurrentUser();
        if (old.getLoginResponse() != null && !TextUtils.isEmpty(old.getLoginResponse().authcookie)) {
            LoginManager.getInstance().setLastAuthCookie(old.getLoginResponse().authcookie);
            HttpRequestBuilder<JSONObject> request = getApi().logout(old.getLoginResponse().authcookie);
            request.send(new ResponseCallback<JSONObject>() {
            });
        }
        UserInfo user = new UserInfo();
        user.setLoginType(UserInfo.LoginType.LOGOUT);
        user.setUserAccount(old.getUserAccount());
        user.setAreaCode(old.getAreaCode());
        user.setLastIcon(old.getAvatarUrl());
        user.setLoginResponse(new UserInfo.LoginResponse());
        user.getLoginResponse().phone = old.getUserPhone();
        setCurrentUser(user);
        for (StateCallback callback : callbacks()) {
            callback.onFailed();
        }
    }

    // ---- requests ----

    public static synchronized PassportApi getApi() {
        if (api == null) {
            api = (PassportApi) ApiProxyFactory.createProxy(PassportApi.class);
        }
        return api;
    }

    public static PassportApi getPassportApi() {
        return getApi();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getApi(Class<T> service) {
        return (T) ApiProxyFactory.createProxy(service);
    }

    public static <T> T createApi(Class<T> service) {
        return getApi(service);
    }

    /**
     * Fetches the user behind an authcookie; a good answer signs that user in.
     */
    public static void fetchUserInfo(final String authcookie, final ActionCallback callback) {
        HttpRequestBuilder<UserInfo.LoginResponse> request = getApi().getUserInfo(authcookie, 1, "", "", 1, "", "", "");
        request.setParser(new LoginResponseParser(0));
        request.send(new ResponseCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                if (response != null && "A00000".equals(response.code)) {
                    if (TextUtils.isEmpty(response.authcookie)) {
                        response.authcookie = authcookie;
                    }
                    onLoginSuccess(response);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onFailure(response != null ? response.code : null, response != null ? response.msg : null);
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

    public static void requestUserInfo(String authcookie, ActionCallback callback) {
        fetchUserInfo(authcookie, callback);
    }

    public static void loginByAuthcookie(String authcookie, ActionCallback callback) {
        fetchUserInfo(authcookie, callback);
    }

    public static void refreshUserInfo(String authcookie, ActionCallback callback) {
        fetchUserInfo(authcookie, callback);
    }

    public static void verifyAuthCookie(String authcookie, ActionCallback callback) {
        fetchUserInfo(authcookie, callback);
    }

    /** Checks that the held cookie is still good; a bad one signs the user out. Nobody signed in: nothing to check. */
    public static void verifyLogin(final ActionCallback callback) {
        if (!isLoggedIn()) {
            return;
        }
        fetchUserInfo(getCurrentUser().getLoginResponse().authcookie, new ActionCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                logout();
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
    }

    public static void refreshLogin(ActionCallback callback) {
        verifyLogin(callback);
    }


    // ---- phone logins: the SMS code is checked for a token, the token logs in ----

    private static String[] tokenOf(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (json == null || !"A00000".equals(json.optString("code")) || data == null) {
            return null;
        }
        return new String[]{data.optString("token"), data.optString("newUser")};
    }

    private static void checkSmsCode(int requestType, String areaCode, String phone, String code,
                                     final ResponseCallback<JSONObject> callback) {
        getApi().verifyMobileAuthCode(areaCode, code, phone, String.valueOf(requestType),
                com.iqiyi.passportsdk.PassportAccountInfo.getAuthCookie(), "1", "").send(callback);
    }

    /** Checks the SMS code; a good one gives the token that logs this phone in. */
    public static void verifySmsLogin(int requestType, String areaCode, String phone, String code,
                                      final com.iqiyi.passportsdk.account.SmsVerifyCallback callback) {
        checkSmsCode(requestType, areaCode, phone, code, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String[] token = tokenOf(json);
                if (token != null) {
                    callback.onSuccess(token[0], "1".equals(token[1]));
                } else {
                    callback.onFailure(json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object failure) {
                callback.onNetworkError();
            }
        });
    }

    public static void checkPhoneAccount(int requestType, String areaCode, String phone, String code,
                                         final com.iqiyi.passportsdk.account.CheckPhoneCallback callback) {
        checkSmsCode(requestType, areaCode, phone, code, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String[] token = tokenOf(json);
                if (token != null) {
                    // loginByVerifiedPhone logs in with the token kept here.
                    LoginManager.getInstance().setToken(token[0]);
                    callback.onResult(token[0], "1".equals(token[1]));
                } else {
                    callback.onFailed(json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object failure) {
                callback.onNetworkError();
            }
        });
    }

    public static void checkUpSmsAuthCode(int requestType, String areaCode, String phone, String code,
                                          final com.iqiyi.passportsdk.account.TokenCallback callback) {
        checkSmsCode(requestType, areaCode, phone, code, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String[] token = tokenOf(json);
                if (token != null) {
                    callback.onSuccess(token[0], "1".equals(token[1]));
                } else {
                    callback.onFailure(json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object failure) {
                callback.onNetworkError();
            }
        });
    }

    /** Logs in the phone that a checked SMS code gave this token for. */
    public static void loginBySmsToken(String areaCode, String phone, String token, final ActionCallback callback) {
        getApi().tokenLogin("1", areaCode, phone, "", "1", "0", token, "",
                com.iqiyi.passportsdk.utils.PassportUtils.getVersionName(context), "1")
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        UserInfo.LoginResponse response = new LoginResponseParser(0).parseLoginResponse(json);
                        if (response != null && "A00000".equals(response.code)) {
                            onLoginSuccess(response);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            callback.onFailure(response == null ? null : response.code, response == null ? null : response.msg);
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

    public static void loginByUpSmsToken(String areaCode, String phone, String token, ActionCallback callback) {
        loginBySmsToken(areaCode, phone, token, callback);
    }

    /** The phone was verified on an earlier page; its token (LoginManager) logs it in. */
    public static void loginByVerifiedPhone(String areaCode, String phone, String userName, ActionCallback callback) {
        loginBySmsToken(areaCode, phone, LoginManager.getInstance().getToken(), callback);
    }

    public static void loginByToken(String token, ActionCallback callback) {
        loginBySmsToken("", "", token, callback);
    }

    /** After binding a phone the server hands a new cookie: its user is signed in. */
    public static void loginAfterBind(String phone, String code, String authcookie, ActionCallback callback) {
        fetchUserInfo(authcookie, callback);
    }

    /** A QR login confirmed on another device: its auth code gives the cookie, whose user signs in. */
    public static void authLogin(String authCode, final ActionCallback callback) {
        getApi().qrcodeTokenLogin(authCode, "", "1", getConfig().getEnvInfo()).send(new ResponseCallback<com.iqiyi.passportsdk.login.TokenLoginHelper.TokenLoginResult>() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (json != null && "A00000".equals(json.optString("code")) && data != null) {
                    fetchUserInfo(data.optString("authcookie"), callback);
                } else if (callback != null) {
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

    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
