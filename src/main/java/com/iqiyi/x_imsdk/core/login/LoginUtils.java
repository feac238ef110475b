/*
 * Drives the IM login flow on top of the hcim SDK. initXmpp configures the SDK, and for a
 * logged-in user realUserLogin starts the service and, through LoginManager.connectXmpp, comes
 * back to initDatabases and connectXmpp here. connectXmpp asks isUserChanged, which keeps a static
 * snapshot of login state, uid and atoken, whether the existing connection can be kept or a fresh
 * login with the uid and auth cookie is needed. login and logout adapt the SDK's callback to the
 * LoginListeners interfaces.
 */
package com.iqiyi.x_imsdk.core.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.entity.AuthInfo;
import com.iqiyi.hcim.entity.LoginCredential;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.database.store.DbNameStore;
import com.iqiyi.x_imsdk.core.client.ClientConfig;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.auth.AccountDataHelper;
import com.iqiyi.x_imsdk.core.auth.AuthRequester;
import com.iqiyi.x_imsdk.core.network.NetworkStateManager;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;
import com.iqiyi.x_imsdk.core.utils.StandardTimeUtils;
import com.iqiyi.x_imsdk.core.service.ServiceController;

public class LoginUtils {

    /**
     * Snapshot read and written only inside the synchronized isUserChanged; initialized stays
     * false until the first call fills the other three fields.
     */
    private static boolean initialized = false;
    private static boolean cachedLoginState;
    private static long cachedUid;
    private static String cachedAtoken;

    /**
     * Wraps the caller's callback in the SDK's callback, forwarding success or the failure status;
     * with a null callback the result is dropped.
     */
    public static void login(String username, @NonNull String password, @Nullable final LoginListeners.LoginCallback callback) {
        com.iqiyi.hcim.core.im.LoginManager.LoginCallback hcimCallback = new com.iqiyi.hcim.core.im.LoginManager.LoginCallback()
        {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            public void onFailure(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status) {
                if (callback != null) {
                    callback.onError(status);
                }
            }
        };
        // A fresh, unfilled AuthInfo goes along with a manual-type credential built from the given
        // username and password.
        AuthInfo authInfo = new AuthInfo();
        LoginCredential credential = new LoginCredential(username, password, LoginCredential.LoginType.manual);
        DebugLog.info("IMLoginUtils", "[PP][Handler][Login] onUserLogin: " + credential);
        com.iqiyi.hcim.core.im.LoginManager.getInstance().login(credential, authInfo, hcimCallback);
    }

    /**
     * Same adapter as login, except that the SDK callback also logs the outcome before forwarding
     * it.
     */
    public static void logout(final LoginListeners.LogoutCallback callback)
    {
        com.iqiyi.hcim.core.im.LoginManager.LoginCallback hcimCallback = new com.iqiyi.hcim.core.im.LoginManager.LoginCallback()
        {
            @Override
            public void onSuccess() {
                DebugLog.info("IMLoginUtils", "logoutIMServer success!");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            public void onFailure(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status) {
                DebugLog.error("IMLoginUtils", "logoutIMServer failure: " + status);
                if (callback != null) {
                    callback.onError(status);
                }
            }
        };
        DebugLog.info("IMLoginUtils", "logoutIMServer XMPP ");
        com.iqiyi.hcim.core.im.LoginManager.getInstance().logout(hcimCallback);
    }

    public static void initDatabases() {
        String previousDatabaseName = DbNameStore.getPreviousDbName();
        String newDatabaseName = DbNameStore.getNewDbName();
        Log.i("IMLoginUtils", "initializing databases, newDbName = " + newDatabaseName + ", previousDbName = " + previousDatabaseName);

        // Holding the write lock keeps other users of this lock out while the database is being
        // swapped.
        AppContext.getDatabaseLock().writeLock().lock();
        // When the stored name differs, the old database is closed before the new one opens; when
        // the names are equal the same name is reopened, so both branches end with the new name
        // open.
        if (!newDatabaseName.equals(previousDatabaseName))
        {
            DebugLog.debug("IMLoginUtils", "db name changed, close previous db");
            DbNameStore.closeDatabase(previousDatabaseName);
            DbNameStore.openDatabase(AppContext.getContext(), newDatabaseName);
        }
        else
        {
            DbNameStore.openDatabase(AppContext.getContext(), previousDatabaseName);
        }
        AppContext.getDatabaseLock().writeLock().unlock();
    }

    public static void connectXmpp() {
        DebugLog.info("IMLoginUtils", "loginXMPP now, current status is : " + ConnectionState.getInstance().getConnState());

        // isUserChanged runs first, so its snapshot is refreshed on every call; the old connection
        // is kept only when nothing changed and the state is exactly 6001.
        if (!isUserChanged() && ConnectionState.getInstance().getConnState() == 6001) {
            DebugLog.info("IMLoginUtils", "loginXMPP state is VALID, and user has not been changed, keep old connection");
        } else {
            // The state is set to 6002 before any login attempt and stays so if no auth cookie is
            // available below.
            ConnectionState.getInstance().setConnState(6002);

            String authCookie = UserInfoUtils.getNickname();
            String uid = String.valueOf(UserInfoUtils.getUid());
            String authInfo = UserInfoUtils.getAuthCookie();
            String atoken = UserInfoUtils.getAtoken();

            DebugLog.info("IMLoginUtils", "loginXMPP, authCookie: " + authCookie + " Uid: " + uid + " authCookie: " + mask(authInfo) + " Atoken: " + mask(atoken));

            // A missing atoken triggers a fetch, but the login below goes ahead regardless of it.
            if (TextUtils.isEmpty(atoken)) {
                AccountDataHelper.fetchAtoken(uid);
            }
            // The uid is sent as username and the auth cookie as password; with an empty cookie no
            // login starts. Both result callbacks only log.
            if (!TextUtils.isEmpty(authInfo)) {
                login(uid, authInfo, new LoginListeners.LoginCallback() {
                    @Override
                    public void onSuccess()
                    {
                        DebugLog.error("IMLoginUtils", "loginXMPP onLoginSuccess ");
                    }

                    @Override
                    public void onError(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status)
                    {
                        DebugLog.error("IMLoginUtils", "loginXMPP onLoginError " + status);
                    }
                });
            }
        }
    }

    /**
     * Returns true when the login state, uid or atoken differs from the snapshot, and refreshes
     * the snapshot then, so each change is reported once; the first call always returns true.
     * Example: snapshot uid 100, user now logged in as 200: returns true and stores 200; an
     * immediate second call returns false.
     */
    public static synchronized boolean isUserChanged() {
        boolean isChanged = true;

        if (!initialized) {
            cachedLoginState = UserInfoUtils.isLoggedIn();
            cachedUid = UserInfoUtils.getUid();
            cachedAtoken = UserInfoUtils.getAtoken();

            DebugLog.info("IMLoginUtils", "[PP][Service] initialize isUserChanged: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
            initialized = true;
        } else {
            // A change in login state is checked before uid and atoken.
            if (cachedLoginState != UserInfoUtils.isLoggedIn()) {
                DebugLog.info("IMLoginUtils", "[PP][Service] Login Status changed from: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
                cachedLoginState = UserInfoUtils.isLoggedIn();
                cachedUid = UserInfoUtils.getUid();
                cachedAtoken = UserInfoUtils.getAtoken();
                DebugLog.info("IMLoginUtils", "[PP][Service] Login Status changed to: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
            } else {
                // The uid is compared only while logged in; a uid change while logged out falls
                // through to the atoken check.
                if (UserInfoUtils.isLoggedIn() && cachedUid != UserInfoUtils.getUid()) {
                    DebugLog.info("IMLoginUtils", "[PP][Service] UID changed from: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
                    cachedLoginState = UserInfoUtils.isLoggedIn();
                    cachedUid = UserInfoUtils.getUid();
                    cachedAtoken = UserInfoUtils.getAtoken();
                    DebugLog.info("IMLoginUtils", "[PP][Service] UID changed to: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
                } else {
                    // TextUtils.equals treats two nulls as equal, so a missing atoken on both
                    // sides counts as unchanged.
                    if (!TextUtils.equals(cachedAtoken, UserInfoUtils.getAtoken())) {
                        DebugLog.info("IMLoginUtils", "[PP][Service] Atoken changed from: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
                        cachedLoginState = UserInfoUtils.isLoggedIn();
                        cachedUid = UserInfoUtils.getUid();
                        cachedAtoken = UserInfoUtils.getAtoken();
                        DebugLog.info("IMLoginUtils", "[PP][Service] Atoken changed to: isLogin = " + cachedLoginState + "; uid = " + cachedUid + "; atoken = " + mask(cachedAtoken));
                    } else {
                        isChanged = false;
                    }
                }
            }
        }
        return isChanged;
    }

    // Hides credential values in log output
    static String mask(String secret) {
        // For example null or "" logs as <empty> and any other value as ***, so logs show only
        // whether a credential is present.
        return TextUtils.isEmpty(secret) ? "<empty>" : "***";
    }

    /**
     * Must run before any login, since it initialises ImSdk with the config built here; the
     * network and time helpers are set up even when no user is logged in.
     */
    public static void initXmpp(Context context, ClientConfig config)
    {
        DebugLog.debug("IMLoginUtils", "initXmpp");

        LoginConfig loginConfig = new LoginConfig();
        loginConfig.setDebuggerEnable(true);
        loginConfig.setResource("phone");
        loginConfig.setServiceName(config.getToken());
        loginConfig.setClientVersion(config.getAppId());
        loginConfig.setUniqueId(config.getServerUrl());
        loginConfig.setBusiness(config.getDeviceId());
        loginConfig.setAuthType(ConnectionManager.QimAuthType.PASSPORT);
        ImSdk.init(context, loginConfig);
        NetworkStateManager.register(context);

        StandardTimeUtils.init(context);
        if (!UserInfoUtils.isLoggedIn()) {
            Log.i("IMLoginUtils", "initPP user not login, return");
            return;
        }
        realUserLogin();
    }

    public static void realUserLogin()
    {
        DebugLog.debug("IMLoginUtils", "realUserLogin ");

        // The auth request is made only when a client config with a non-empty user id exists; the
        // service start and connection attempt follow either way, and LoginManager checks login
        // again.
        if (ImManager.getConfig() != null && !TextUtils.isEmpty(ImManager.getConfig().getUserId()))
            AuthRequester.requestAuth(UserInfoUtils.getAuthCookie(), ImManager.getConfig().getUserId());
        DebugLog.info("IMLoginUtils", "start PPMessageService ");

        ServiceController.start();
        LoginManager.getInstance().connectXmpp();
    }
}
