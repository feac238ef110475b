/*
 * Drives login, relogin, logout and automatic reconnection of the IM connection, reading settings
 * from ImSdk's LoginConfig and the saved account from AccountStore. Login and relogin run on one
 * background thread, which checks and fills the credential, authenticates through
 * ConnectionManager, records a ping-back, maps the raw result and posts it to the main thread for
 * the caller's LoginCallback. The same thread runs the reconnect loop started by asyncRestart, so
 * logins queue behind it, and resetRepeatCount cancels that loop and restarts its backoff. Logout
 * reads the stored token and user id for a device-removal request before clearing them.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.api.UserDeviceServiceImpl;
import com.iqiyi.hcim.api.UserMetaServiceImpl;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.entity.AuthInfo;
import com.iqiyi.hcim.entity.LoginCredential;
import com.iqiyi.hcim.entity.PushInfo;
import com.iqiyi.hcim.entity.PushSettings;
import com.iqiyi.hcim.log.ChatTypeChecker;
import com.iqiyi.hcim.log.DomainManager;
import com.iqiyi.hcim.log.IMPingBackManager;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.AuthException;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.PrefsUtils;
import com.iqiyi.hcim.utils.TimeUtil;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关的管理类
 */
public enum LoginManager {
    INSTANCE;

    /**
     * Results are posted through this main-looper handler, so LoginCallback methods from login and
     * relogin run on the UI thread.
     */
    private Handler uiThreadHandler;
    /**
     * Serializes login, relogin, the ConnectionManager logout and the reconnect loop, so only one
     * of them drives the connection at a time.
     */
    private ExecutorService singleThread;

    /**
     * True while the reconnect loop should keep going; asyncRestart ignores calls while it is set.
     */
    private boolean needToLoopRestart;
    /**
     * Exponent of the backoff delay; -1 makes the next computed delay start at 3.7^0, and it stops
     * rising at 4.
     */
    private int autoLoginRepeatCount = -1;
    /**
     * elapsedRealtime value at which the current one-minute counting window began.
     */
    private long autoLoginMinuteLine;
    /**
     * Reconnect attempts counted in that window; from the fourth on, each attempt waits an extra
     * 30 seconds.
     */
    private int autoLoginCountPerMin;

    /**
     * Handle of the submitted reconnect loop, kept so resetRepeatCount can cancel it.
     */
    private Future restartFuture;
    private Random mRandom;

    LoginManager() {
        uiThreadHandler = new Handler(Looper.getMainLooper());
        singleThread = Executors.newSingleThreadExecutor();
        mRandom = new Random();
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Prepares AccountStore with the context and business directory; the methods below read and
     * write the saved user id, token, extra and locale through it.
     */
    public static void init(Context context, String businessDirectory) {
        AccountStore.init(context, businessDirectory);
    }

    //=== Login.
    public void login(final LoginCredential credential, final AuthInfo authInfo, final LoginCallback callback) {
        // A manual login stops any reconnect loop and restarts the backoff count before the new
        // attempt is queued.
        if (LoginCredential.LoginType.manual.equals(credential.getLoginBy())) {
            resetRepeatCount();
        }
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on singleThread, so it waits until any earlier login, relogin or reconnect
                // loop task has finished.
                final ConnectionManager.QimResult result = loginOnThread(credential, authInfo);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoginResult(result, callback);
                        // Only an OK result, including a REPEAT_LOGIN already mapped to OK,
                        // triggers the push-settings and device update through notifyLogout with
                        // the credential's own token and account.
                        if (ConnectionManager.QimResult.OK.getCode().equals(result.getCode())) {
                            notifyLogout(credential.getToken(), credential.getAccount());
                        }
                    }
                });
            }
        });
    }

    public void relogin(final LoginCallback callback) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // Relogin takes no caller credential; reloginOnThread builds one from the saved
                // account.
                final ConnectionManager.QimResult result = reloginOnThread();
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoginResult(result, callback);
                    }
                });
            }
        });
    }

    public void logout(LoginCallback callback) {
        // Must come before the clears below: the saved token and user id are read here on the
        // calling thread and handed to the device-removal request.
        reportLogout();
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // No connection logout is sent while the connection state is INIT.
                boolean isInitState = ConnectionState.getInstance().isInitState();
                if (!isInitState) {
                    ConnectionManager.INSTANCE.logout();
                }
            }
        });

        // These clears run at once on the calling thread, while the connection logout above may
        // still be queued; a later relogin then finds no token and falls back to the saved auth
        // cookie.
        Context SDKContext = ImSdk.INSTANCE.getSDKContext();
        AccountStore.saveUserId(SDKContext, "");
        AccountStore.saveToken(SDKContext, "");

        Logger.d("HCLogin logout");

        // Success is reported right away, without waiting for the queued connection logout.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Turns a QimResult into a LoginStatus; a null callback drops the result, and a result with no
     * case here, such as NOT_LAST_DEVICE, invokes neither callback method.
     */
    private void notifyLoginResult(ConnectionManager.QimResult result, LoginCallback callback) {
        if (callback == null) {
            return;
        }

        switch (result) {
            case OK:
            case ALREADY_CONNECTED:
                Logger.d("HCLogin processLoginResult, success");
                callback.onSuccess();
                break;
            case AUTH_FAILED:
                // Code and message are joined with a dash, e.g. code X1 and message m give "X1 -
                // m".
                String authError = result.getCode() + " - " + result.getMessage();
                Logger.d("HCLogin processLoginResult, auth failed: " + authError);
                callback.onFailure(LoginStatus.AUTH_FAILED.setMessage(authError));
                break;
            case SESSION_TIMEOUT:
                Logger.d("HCLogin processLoginResult, timeout");
                callback.onFailure(LoginStatus.TIMEOUT.setMessage(result.getMessage()));
                break;
            case STATE_ERROR:
                Logger.d("HCLogin processLoginResult, state error.");
                callback.onFailure(LoginStatus.STATE_ERROR);
                break;
            case OTHER_ERROR:
                String otherError = result.getCode() + " - " + result.getMessage();
                Logger.d("HCLogin processLoginResult, other error: " + otherError);
                callback.onFailure(LoginStatus.OTHER_ERROR.setMessage(otherError));
                break;
            default:
                break;
        }
    }

    /**
     * Steps run in order: validate, fill the credential, fill device info, authenticate, then
     * possibly retry once. No exception escapes, and a null authentication result also ends up as
     * OTHER_ERROR because getMessage is called on it.
     */
    private ConnectionManager.QimResult loginOnThread(LoginCredential credential, AuthInfo authInfo) {
        ConnectionManager.QimResult result = null;
        try {
            checkLoginInfo(credential);
            fillLoginInfo(credential);
            fillDeviceInfo(authInfo);

            Logger.logFormat("HCLogin loginOnThread, %s (%s)", credential.getAccount(), credential.getSession());
            result = loginAndRecordResult(credential, authInfo);
            result = handleLoginFailure(result, credential, authInfo);
        } catch (AuthException authError) {
            Logger.logException("HCLogin loginOnThread", authError);
            // AuthException comes from checkLoginInfo, so an empty account or token gives
            // AUTH_FAILED before any network work.
            result = ConnectionManager.QimResult.AUTH_FAILED.setMessage(authError.getMessage());
        } catch (Exception exception) {
            Logger.logException("HCLogin loginOnThread", exception);
            String simpleName = exception.getClass().getSimpleName();
            // The code becomes the exception's simple class name, e.g. a NullPointerException
            // gives code "NullPointerException" with the exception's message.
            result = ConnectionManager.QimResult.OTHER_ERROR.setCode(simpleName).setMessage(exception.getMessage());
        }
        return result;
    }

    /**
     * Retries once, and only for a manual login whose code starts with C, is not C00003, and for
     * which DomainManager reports refreshed domains. The retry's result is returned as it is, with
     * no further retry.
     */
    private ConnectionManager.QimResult handleLoginFailure(ConnectionManager.QimResult result, LoginCredential credential,
                                                           AuthInfo authInfo) {
        LoginCredential.LoginType loginBy = credential.getLoginBy();
        if (LoginCredential.LoginType.manual.equals(loginBy)
                && !TextUtils.isEmpty(result.getCode()) && result.getCode().startsWith("C")
                && !"C00003".equals(result.getCode())
                && DomainManager.getInstance().refreshDomains()) {
            return loginAndRecordResult(credential, authInfo);
        }
        return result;
    }

    /**
     * Reauthenticates with the saved account. It returns STATE_ERROR in INIT state, and
     * AUTH_FAILED when neither a saved token nor a saved auth cookie exists.
     */
    private ConnectionManager.QimResult reloginOnThread() {
        ConnectionManager.QimResult result = null;
        if (ConnectionState.INSTANCE.isInitState()) {
            result = ConnectionManager.QimResult.STATE_ERROR.setMessage("Current state is INIT.");
        } else {
            Context SDKContext = ImSdk.INSTANCE.getSDKContext();
            String oldToken = AccountStore.getToken(SDKContext);
            if (TextUtils.isEmpty(oldToken)) {
                // The cookie is copied into AccountStore as the token, which is where
                // buildReloginInfo reads it below.
                boolean loaded = loadAuthCookie(SDKContext);
                if (!loaded) {
                    String error = "auth token is null or empty.";
                    Logger.warn("HCLogin reloginOnThread, error: " + error);
                    return ConnectionManager.QimResult.AUTH_FAILED.setMessage(error);
                }
            }
            if (ConnectionState.INSTANCE.isOtherState()) {
                Logger.warn("HCLogin reloginOnThread, other state: " + ConnectionState.getStateContent(ConnectionState.INSTANCE.getState()));
                // Any other state is overwritten with state 6002 before authenticating.
                ConnectionState.INSTANCE.setConnState(6002);
            }
            LoginCredential credential = buildReloginInfo();
            AuthInfo authInfo = buildDeviceInfo();
            result = loginAndRecordResult(credential, authInfo);
        }
        return result;
    }

    /**
     * Returns false for a missing or empty preference and leaves the saved token as it was.
     */
    private boolean loadAuthCookie(Context context) {
        String value = PrefsUtils.getString(context, "authcookie", "");
        if (!TextUtils.isEmpty(value)) {
            AccountStore.saveToken(context, value);
            return true;
        }
        return false;
    }

    private void fillLoginInfo(LoginCredential credential) {
        Context SDKContext = ImSdk.INSTANCE.getSDKContext();
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        credential.setSession(config.getClientVersion());
        // Extra is built only when the caller gave none and a qypid is configured; an extra the
        // caller supplied is kept unchanged.
        if (TextUtils.isEmpty(credential.getExtra())
                && !TextUtils.isEmpty(config.getQypid())) {
            try {
                JSONObject object = new JSONObject();
                object.put("qypid", config.getQypid());
                object.put("ts", TimeUtil.getStandardTimeMillis());
                // The ip key is left out when there is no SDK context.
                if (SDKContext != null) {
                    object.put("ip", NetworkUtils.getIpAddress(SDKContext));
                }
                credential.setExtra(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the caller's AuthInfo fields from config and the device model; unlike
     * buildDeviceInfo, it sets no locale.
     */
    private void fillDeviceInfo(AuthInfo credential) {
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        credential.setUserId(config.getUniqueId());
        credential.setRegion(config.getResource());
        credential.setAppId(Build.MODEL);
        credential.setNickname("android");
    }

    private LoginCredential buildReloginInfo() {
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        Context SDKContext = ImSdk.INSTANCE.getSDKContext();
        String userId = AccountStore.getUserId(SDKContext);
        String token = AccountStore.getToken(SDKContext);
        String extra = AccountStore.getExtra(SDKContext);
        // Marked as an auto login, with token and extra taken from what AccountStore currently
        // holds.
        LoginCredential credential = new LoginCredential(userId, token, LoginCredential.LoginType.auto);
        credential.setExtra(extra);
        credential.setSession(config.getClientVersion());
        String currentState = ConnectionState.getStateContent(ConnectionState.INSTANCE.getState());
        Logger.logFormat("HCLogin reloginOnThread QIM, userId: %s, state: %s, extra: %s",
                credential.getAccount(), currentState, credential.getExtra());
        return credential;
    }

    private AuthInfo buildDeviceInfo() {
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        String locale = AccountStore.getLocale(ImSdk.INSTANCE.getSDKContext());
        AuthInfo authInfo = new AuthInfo();
        authInfo.setUserId(config.getUniqueId());
        authInfo.setRegion(config.getResource());
        authInfo.setLocale(locale);
        authInfo.setAppId(Build.MODEL);
        authInfo.setNickname("android");
        return authInfo;
    }

    /**
     * 登录出现失败结果时, 对结果重新进行处理和定义.
     *
     * @return 返回处理之后的结果.
     */
    private ConnectionManager.QimResult loginAndRecordResult(LoginCredential credential, AuthInfo authInfo) {
        // Timed with elapsedRealtime, so wall-clock changes do not distort the duration sent in
        // the ping-back.
        long startTime = SystemClock.elapsedRealtime();

        ConnectionManager.QimResult result = negotiateAndAuthenticate(credential, authInfo);

        long duration = SystemClock.elapsedRealtime() - startTime;
        // NOT_LAST_DEVICE and REPEAT_LOGIN count as success for the ping-back and the backoff
        // reset, though only REPEAT_LOGIN is turned into OK below.
        boolean isSuccess = isLoginSuccess(result);
        String postscript = getAuthPostscript(result.getMessage(), result.getMid());
        // Recorded before the mapping below, so the ping-back carries the original code.
        IMPingBackManager.getInstance().addConnectPingBack(isSuccess, duration, result.getCode(), postscript);
        QuillHelper.log("Login result: " + result);

        if (isSuccess) {
            // A success stops any reconnect loop and puts the backoff back to its first step.
            resetRepeatCount();
        }

        switch (result) {
            case SOCKET_TIMEOUT:
                // The SOCKET_TIMEOUT code and message move onto SESSION_TIMEOUT, which
                // notifyLoginResult reports as TIMEOUT.
                result = ConnectionManager.QimResult.SESSION_TIMEOUT.setCode(result.getCode()).setMessage(result.getMessage());
                break;
            case REPEAT_LOGIN:
                result = ConnectionManager.QimResult.OK;
                break;
            default:
                break;
        }

        return result;
    }

    private boolean isLoginSuccess(ConnectionManager.QimResult result) {
        return ConnectionManager.QimResult.OK.equals(result)
                || ConnectionManager.QimResult.ALREADY_CONNECTED.equals(result)
                || ConnectionManager.QimResult.NOT_LAST_DEVICE.equals(result)
                || ConnectionManager.QimResult.REPEAT_LOGIN.equals(result);
    }

    private ConnectionManager.QimResult negotiateAndAuthenticate(LoginCredential credential, AuthInfo authInfo) {
        ConnectionManager.QimResult result;
        // Step 0 always succeeds, so authentication starts directly; steps 1 (negotiate) and 2
        // (TLS test) run only when passed explicitly.
        if (!runNegotiationStep(0)) {
            result = ConnectionManager.QimResult.OTHER_ERROR;
        } else {
            Logger.d("HCLogin negoAndAuth, prepare authenticate.");
            result = ConnectionManager.INSTANCE.authenticate(credential, authInfo);
        }
        return result;
    }

    /**
     * A step number other than 0, 1 or 2 returns false.
     */
    private boolean runNegotiationStep(int step) {
        boolean success = false;
        switch (step) {
            case 1:
                Logger.d("HCLogin negoAndAuth, prepare negotiate");
                success = ConnectionManager.INSTANCE.negotiate();
                Logger.d("HCLogin negoAndAuth, negotiate result: " + success);
                break;
            case 2:
                Logger.d("HCLogin negoAndAuth, prepare tls");
                success = ConnectionManager.INSTANCE.testTls();
                break;
            case 0:
                success = true;
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * A null value leaves its key out, e.g. info "x" with a null mid gives {"info":"x"}.
     */
    public String getAuthPostscript(String info, String mid) {
        JSONObject object = new JSONObject();
        try {
            object.put("info", info);
            object.put("mid", mid);
        } catch (JSONException e) {
            Logger.logException("HCTools getAuthPostscript", e);
        }
        return object.toString();
    }

    /**
     * Throws before fillLoginInfo runs, so a rejected credential is not modified.
     */
    private void checkLoginInfo(LoginCredential credential) {
        if (TextUtils.isEmpty(credential.getAccount())) {
            throw new AuthException("auth account is null or empty.");
        }
        if (TextUtils.isEmpty(credential.getToken())) {
            throw new AuthException("auth token is null or empty.");
        }
    }

    //============== Auto login.
    public void asyncRestart() {
        // Only one loop at a time: a call made while the loop is active returns at once.
        if (needToLoopRestart) return;
        try {
            restartFuture = singleThread.submit(new Runnable() {
                @Override
                public void run() {
                    // The flag is set inside the task, so it becomes true only once the task
                    // starts on singleThread.
                    needToLoopRestart = true;
                    Logger.d("HCLogin asyncRestart, loop start.");
                    while (needToLoopRestart) {
                        double delay = computeReloginDelay();
                        // Each pass waits the computed delay inside restartAfterDelay and
                        // continues only when that call asks for another try.
                        needToLoopRestart = restartAfterDelay(delay);
                        Context context = ImSdk.INSTANCE.getSDKContext();
                        // Losing the network ends the loop even when a retry was requested; a
                        // later asyncRestart call can start a new one.
                        if (!NetworkUtils.isNetworkActive(context) || !NetworkUtils.isNetworkAvailable(context)) {
                            needToLoopRestart = false;
                        }
                    }

                    Logger.d("HCLogin asyncRestart, loop stop.");
                }
            });
        } catch (Throwable throwable) {
            // A submit failure, such as a rejected task, is only logged, and no loop runs.
            Logger.logException("HCLogin asyncRestart", throwable);
        }
    }

    /**
     * Does nothing until asyncRestart has submitted a loop. Otherwise it cancels that loop with
     * interruption and resets the exponent, so the next delay starts near one second.
     */
    public void resetRepeatCount() {
        if (restartFuture != null) {
            autoLoginRepeatCount = -1;
            restartFuture.cancel(true);
        }
    }

    /**
     * 计算连接失败后重新登录的时间间隔.
     *
     * @return 返回毫秒.
     */
    private double computeReloginDelay() {
        double result;
        boolean backoffEnabled = ChatTypeChecker.getInstance().isBackoffEnabled();
        if (!backoffEnabled) {
            // Without backoff, every attempt waits a flat 3000 ms.
            result = 3 * 1000.0;
        } else {
            // The exponent climbs -1, 0, 1 and so on up to 4, then stays at 4.
            if (autoLoginRepeatCount < 4) autoLoginRepeatCount++;
            long currentTime = SystemClock.elapsedRealtime();
            // Attempts within one minute of the window start share a count; the fourth and later
            // ones block here for 30 seconds before the backoff delay is even computed.
            if (currentTime - autoLoginMinuteLine <= TimeUnit.MINUTES.toMillis(1)) {
                autoLoginCountPerMin++;
                if (autoLoginCountPerMin >= 4) {
                    NetworkUtils.sleep(30, TimeUnit.SECONDS);
                    Logger.d("HCLogin reloginTime, silence xxx");
                }
            } else {
                autoLoginMinuteLine = currentTime;
                autoLoginCountPerMin = 1;
            }

            // Worked values: exponent 0 gives base 1 second, 1 gives 3.7, 2 gives 13.69, and 4
            // gives about 187.4.
            double base = Math.pow(3.7, autoLoginRepeatCount);
            // The jitter falls in [0, base/2), so exponent 0 yields 1 to 1.5 seconds and exponent
            // 4 yields about 187 to 281 seconds.
            double delta = Math.abs(mRandom.nextInt() + mRandom.nextDouble()) % (base / 2);
            double delay = base + delta;
            Logger.logFormat("HCLogin reloginTime, result: %.2f sec", delay);
            // Converted from seconds to the milliseconds that restartAfterDelay sleeps.
            result = delay * 1000;
        }
        return result;
    }

    /**
     * Makes one reconnect attempt, then sleeps delay ms, and returns true only when the loop
     * should try again. With no connector configured, it returns false at once and skips the
     * sleep.
     */
    private boolean restartAfterDelay(double delay) {
        Logger.d("HCLogin restart, begin.");
        boolean needRestart = false;
        try {
            String connector = DomainManager.getInstance().getConnector();
            if (TextUtils.isEmpty(connector)) {
                return needRestart;
            }
            // In INIT state only the socket is reconnected, and a failed connect asks for another
            // pass.
            if (ConnectionState.INSTANCE.isInitState()) {
                if (ConnectionManager.INSTANCE.isQimConnected()) {
                    ConnectionManager.INSTANCE.disconnect();
                }
                needRestart = !ConnectionManager.INSTANCE.connectSocket().isSuccess();
            }
            // In an invalid state the connection is dropped and a full relogin is tried; only a
            // timeout result asks for another pass, while auth and other errors end the loop.
            if (ConnectionState.INSTANCE.isInvalidState()) {
                ConnectionManager.INSTANCE.disconnect();
                needRestart = isRetryableResult(reloginOnThread());
            }
        } catch (Exception e) {
            // needRestart keeps its last assigned value, and the delay is still slept.
            Logger.logException("HCLogin restart", e);
        }
        Logger.logFormat("HCLogin restart, delay: %.2f needRestart: %s", delay / 1000, needRestart);
        NetworkUtils.sleep((long) delay, TimeUnit.MILLISECONDS);
        return needRestart;
    }

    /**
     * reloginOnThread hands timeouts over as SESSION_TIMEOUT, because loginAndRecordResult maps
     * SOCKET_TIMEOUT before returning.
     */
    private boolean isRetryableResult(ConnectionManager.QimResult result) {
        return ConnectionManager.QimResult.SOCKET_TIMEOUT.equals(result)
                || ConnectionManager.QimResult.SESSION_TIMEOUT.equals(result);
    }

    private void notifyLogout(String token, String userId) {
        sendLogoutData(token, userId);
    }

    private void reportLogout() {
        Context SDKContext = ImSdk.INSTANCE.getSDKContext();
        String token = AccountStore.getToken(SDKContext);
        String userId = AccountStore.getUserId(SDKContext);
        sendUniqueIdData(token, userId);
    }

    /**
     * Runs on the ImSdk executor rather than singleThread. It sets both push flags to 1, then
     * registers the device with the configured client version and unique id.
     */
    private void sendLogoutData(final String token, final String userId) {
        ImSdk.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PushSettings settings = new PushSettings();
                settings.setPushable(1);
                settings.setDetail(1);
                UserMetaServiceImpl.getInstance().updateMeta(token, userId, settings);

                PushInfo pushInfo = new PushInfo();
                LoginConfig loginConfig = ImSdk.INSTANCE.getConfig();
                pushInfo.setVersion(loginConfig.getClientVersion());
                pushInfo.setDeviceId(loginConfig.getUniqueId());
                UserDeviceServiceImpl.getInstance().updateDevice(token, userId, pushInfo);
            }
        });
    }

    /**
     * Deletes the device entry keyed by the configured unique id, using the token and user id
     * captured before logout cleared them.
     */
    private void sendUniqueIdData(final String token, final String userId) {
        ImSdk.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LoginConfig config = ImSdk.INSTANCE.getConfig();
                String uniqueId = config.getUniqueId();
                UserDeviceServiceImpl.getInstance().deleteDevice(token, userId, uniqueId);
            }
        });
    }

    //=== Listeners.
    public enum LoginStatus {
        OK(200),
        TIMEOUT(201),
        AUTH_FAILED(202),
        STATE_ERROR(203),
        OTHER_ERROR(204);

        /**
         * Stored on the enum constant itself, so every holder of that constant shares it and the
         * last setMessage wins.
         */
        String message;
        int codeValue;

        @Deprecated
        LoginStatus(int codeValue) {
            this.codeValue = codeValue;
        }

        public String getMessage() {
            return message;
        }

        public LoginStatus setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns the fixed code, 200 for OK up to 204 for OTHER_ERROR.
         */
        public int value() {
            return codeValue;
        }
    }

    /**
     * login and relogin call these on the main thread, while logout calls onSuccess on its
     * caller's thread.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(LoginStatus status);
    }
}
