/*
 * Brings up the push channel as a single process-wide instance. startWork resolves the device and
 * app identity, registers the app over HTTP on a background thread, installs a callback with the
 * shared PushManager, and sends an MQTT login whose acknowledgement arrives later through that
 * callback. connect and the retry timer block on connectLock for up to ten seconds, and
 * onMsgArrived wakes them when a login ack with code A00000 sets connected. The static started
 * flag blocks repeated connects until selfStartWork clears it after a fresh socket connection.
 * Incoming push packets are reported, stored and acknowledged.
 */
package com.iqiyi.impushservice.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.daemonservice.DaemonReceiver;
import com.iqiyi.daemonservice.DaemonService;
import com.iqiyi.daemonservice.guard.DaemonConfig;
import com.iqiyi.daemonservice.guard.DaemonLauncher;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.PushManager;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.impushservice.config.PushConfig;
import com.iqiyi.impushservice.entity.AppInfo;
import com.iqiyi.impushservice.entity.AppInfoList;
import com.iqiyi.impushservice.http.HttpUtils;
import com.iqiyi.impushservice.log.PushLogger;
import com.iqiyi.impushservice.proto.message.MqttMessages.MqttPacket;
import com.iqiyi.impushservice.proto.message.MqttMessages.PushMessage;
import com.iqiyi.impushservice.proto.message.MqttMessages.Response;
import com.iqiyi.impushservice.receiver.ImPushServiceReceiver;
import com.iqiyi.impushservice.report.PushReporter;
import com.iqiyi.impushservice.util.NetUtils;
import com.iqiyi.impushservice.util.PushEncoder;
import com.iqiyi.impushservice.util.PushUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushServiceManager {
    /**
     * Held statically so the launcher started in initDaemonConfig stays referenced; each
     * initImService call replaces it.
     */
    private static DaemonLauncher daemonConfig;
    /**
     * Eager single instance that every static entry point delegates to, so its instance fields act
     * as process-wide state.
     */
    private static PushServiceManager instance = new PushServiceManager();
    /**
     * Assigned only through setContext, which ignores null, so once set it never goes back to
     * null.
     */
    private static Context context = null;
    /**
     * Raw cache filled lazily by getDeviceId; the encoded form is recomputed on every call.
     */
    private static String deviceId = null;
    /**
     * -1 means not yet loaded; getAppId reloads while the value is zero or negative.
     */
    private static short appId = -1;
    /**
     * Set once a login ack has been received; connect returns early while it is true, and only
     * selfStartWork with isSocketConnected resets it.
     */
    private static boolean started = false;

    private MqttMessageManager connection;
    private String packageName;
    private String appKey;
    /**
     * Monitor that hands the login ack from the callback thread to the thread waiting in
     * connectMqtt.
     */
    private Object connectLock;
    private PushManager.PushCallback pushCallback;
    /**
     * Written by onMsgArrived on a successful login ack and read after the wait in connectMqtt.
     */
    private boolean connected;
    /**
     * Non-null only while retries are scheduled; start and stop are synchronized, so at most one
     * timer exists at a time.
     */
    private Timer tryConnectTimer;
    // unit : ms
    private long latestConnectTime;
    /**
     * Serves both as the longest wait for a login ack and as the shortest gap between self-started
     * connects.
     */
    private final int connectTimeout;

    private PushServiceManager() {
        connection = new MqttMessageManager();
        packageName = null;
        appKey = null;
        connectLock = new Object();
        connected = false;
        tryConnectTimer = null;
        latestConnectTime = 0;
        connectTimeout = 10 * 1000;
        // Created once here and handed to PushManager each time setPushCallback runs.
        pushCallback = new PushManager.PushCallback() {
            @Override
            public void onPushMessage(byte[] payload) {
                try {
                    // Exceptions are caught here so a bad packet does not propagate into
                    // PushManager's caller.
                    onMsgArrived(payload);
                } catch (Exception e) {
                    PushLogger.error("onPush msg broadcast error = " + e.toString());
                }
            }

            @Override
            public void onConnected(Context tag) {
                PushLogger.log("PushServiceManager", "onSocketConnected connect");
                // A socket connect re-enters startup with isSocketConnected true, which clears
                // started so a new login is sent. isSelfStart false bypasses the ten-second
                // throttle.
                selfStartWork(tag, true, false);
            }
        };
    }

    /**
     * register does nothing unless context, a positive appId, deviceId, appKey and packageName are
     * all present.
     */
    private void register() {
        short appId = getAppId(context);
        String deviceId = getDeviceId(context);
        String appVer = PushConfig.getAppVersion(context);
        if ((context == null) || (appId <= 0) || (TextUtils.isEmpty(deviceId)) || (TextUtils.isEmpty(appKey)) || (TextUtils.isEmpty(packageName))) {
            PushLogger.log("PushServiceManager", "register param error appId = " + appId + " appKey = " + appKey + " packageName = " + packageName);
            return;
        }
        PushLogger.log("PushServiceManager", "register");
        // The local record is written first so startRegister, which reloads the store, finds an
        // entry to update with the registration result.
        saveAppInfo(appId, appKey, deviceId, packageName, appVer);
        AppInfo appInfo = new AppInfo(appId, appKey, deviceId, packageName, appVer);
        startRegister(appInfo);
    }

    private void saveAppInfo(short appId, String appKey, String deviceId, String packageName, String appVer) {
        PushInfoStore pushInfoStore = PushInfoStore.getInstance(context.getApplicationContext());
        AppInfoList appInfoList = pushInfoStore.load(context.getApplicationContext());
        // If the store returns no list, nothing is written here.
        if (appInfoList != null) {
            appInfoList.addAppInfo(appId, appKey, deviceId, packageName, appVer);
            pushInfoStore.save(context.getApplicationContext(), appInfoList);
        }
    }

    /**
     * Reads the "code" field of a JSON reply for reporting. It returns "unknown" when parsing
     * throws, as it does for a null response, and an empty string when the field is absent.
     */
    private String parseCode(String response) {
        String code = "unknown";
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj != null) {
                code = jObj.optString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * The lock only covers creating the thread; the network work runs on the new thread without
     * it.
     */
    private synchronized void startRegister(final AppInfo appInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (appInfo == null) {
                    return;
                }
                if (context == null) {
                    return;
                }
                PushLogger.log("PushServiceManager", "startRegister");
                PushInfoStore pushInfoStore = PushInfoStore.getInstance(context.getApplicationContext());
                AppInfoList appInfoList = pushInfoStore.load(context.getApplicationContext());
                if (appInfoList != null) {
                    PushLogger.log("PushServiceManager", "startRegister loginfo != null");
                    // The lookup is keyed by app id, device id and app version, so a new version
                    // or device id leads to a fresh registration.
                    AppInfo info = appInfoList.getAppInfoByAppid(appInfo.getAppid(), appInfo.getDeviceId(), appInfo.getAppVer());
                    if (info != null) {
                        PushLogger.log("PushServiceManager", "startRegister appinfo != null");
                        boolean isRegister = info.isRegister();
                        // Already registered: only the package name is refreshed and saved, and no
                        // HTTP call is made.
                        if (isRegister) {
                            PushLogger.log("PushServiceManager", "startRegister app_id : " + appInfo.getAppid() + " app_key : " + appInfo.getApp_key() + " AppVer : " + appInfo.getAppVer() + " register : " + isRegister);
                            info.setPackageName(appInfo.getPackageName());
                            pushInfoStore.save(context.getApplicationContext(), appInfoList);
                            return;
                        }
                    }
                }

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("app_id", appInfo.getAppid() + ""));
                params.add(new BasicNameValuePair("app_key", appInfo.getApp_key()));
                params.add(new BasicNameValuePair("app_ver", appInfo.getAppVer()));
                // Falls back to the current encoded device id when the record carries none.
                if (TextUtils.isEmpty(appInfo.getDeviceId())) {
                    String deviceId = getDeviceId(context);
                    params.add(new BasicNameValuePair("device_id", deviceId));
                } else {
                    params.add(new BasicNameValuePair("device_id", appInfo.getDeviceId()));
                }
                params.add(new BasicNameValuePair("ua", Build.MODEL));
                params.add(new BasicNameValuePair("ver", "2"));
                params.add(new BasicNameValuePair("channel", String.valueOf(2)));
                // Blocking call on this background thread; a null response counts as failure
                // below.
                String response = HttpUtils.post("http://push.example/apis/push/app/register.action", params);
                PushLogger.log("PushServiceManager", "startRegister app_id:" + appInfo.getAppid() + " register:" + response);
                AppInfo info = null;
                if (appInfoList != null) {
                    // Fetched again after the POST. It stays null if the store had no list or no
                    // matching entry, and then the result is only logged and reported.
                    info = appInfoList.getAppInfoByAppid(appInfo.getAppid(), appInfo.getDeviceId(), appInfo.getAppVer());
                }
                // Success is detected by the code appearing anywhere in the raw body; parseCode is
                // used only for the report.
                if ((response == null) || (!response.contains("A00000"))) {
                    if (info != null) {
                        info.setPackageName(appInfo.getPackageName());
                        info.setRegister(false);
                    }
                    String errMsg = "deviceId:" + getDeviceId(context) + "app_id:" + appInfo.getAppid() + "app_ver:" + appInfo.getAppVer() + " register failure";
                    PushLogger.log("PushServiceManager", "startRegister error:" + errMsg);
                } else {
                    if (info != null) {
                        info.setPackageName(appInfo.getPackageName());
                        info.setRegister(true);
                    }
                    PushLogger.log("PushServiceManager", "startRegister app_id:" + appInfo.getAppid() + " register success!");
                }
                String pluginString = PushConfig.getResource(context);
                // Every attempt that reaches this point is reported, whether it succeeded or
                // failed, together with the parsed code.
                PushReporter.report(parseCode(response), appInfo.getAppid() + "", appInfo.getAppVer(), appInfo.getDeviceId(), true, pluginString);
                pushInfoStore.save(context.getApplicationContext(), appInfoList);
            }
        }).start();
    }

    /**
     * Skips the attempt if already started, if the gray switch is off, or if the identity is
     * incomplete.
     */
    private void connect(boolean isSelfStart) {
        if (started) {
            PushLogger.log("PushServiceManager", "connect mStart true");
            return;
        }
        boolean graySwitch = PushConfig.isGraySwitchOn(context);
        String deviceId = getDeviceId(context);
        short appId = getAppId(context);
        PushLogger.log("PushServiceManager", "connect graySwitch = " + graySwitch + " deviceId = " + deviceId + " appId = " + appId);
        if (!graySwitch || TextUtils.isEmpty(deviceId) || (appId <= 0)) {
            return;
        }

        long currentTimeMilliSecond = System.currentTimeMillis();
        PushLogger.log("PushServiceManager", "connect isSelfStart = " + isSelfStart + " latestConnectTime = " + latestConnectTime + " currentTimeMilliSecond = " + currentTimeMilliSecond);

        // The throttle applies only to self-started calls. For example, if the last attempt was at
        // 100000 ms, a self-start at 105000 ms is ignored because 100000 + 10000 > 105000, while
        // one at 110000 ms goes ahead.
        if (isSelfStart && latestConnectTime > 0 && latestConnectTime + connectTimeout > currentTimeMilliSecond) {
            PushLogger.log("PushServiceManager", "connect frequently, ignore this");
            return;
        }
        // Recorded before the attempt, so a failed attempt also restarts the throttle window.
        latestConnectTime = currentTimeMilliSecond;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cancels any running retry timer so it cannot log in at the same time as this
                // attempt.
                stopTryConnectTask();
                boolean flag = connectMqtt();
                PushLogger.log("PushServiceManager", "connect connectMqtt result = " + flag);
                if (flag) {
                    started = true;
                    stopTryConnectTask();
                } else {
                    // On failure the retry timer starts with no initial delay and then repeats
                    // every five minutes.
                    startTryConnectTask(false);
                }
            }
        }).start();
    }

    /**
     * Sends the login, then blocks this thread for up to connectTimeout waiting for the ack. It
     * returns true only if onMsgArrived set connected within that window.
     */
    private boolean connectMqtt() {
        boolean result = instance.login();
        PushLogger.log("PushServiceManager", "connectMqtt result = " + result);
        // Cleared before waiting so a true value left by an earlier login does not count as this
        // one's ack.
        connected = false;
        if (!result) {
            return false;
        }
        boolean flag = false;
        try {
            synchronized (connectLock) {
                // Returns on notifyAll or after the timeout; a timeout leaves connected false.
                connectLock.wait(connectTimeout);
            }
            PushLogger.log("PushServiceManager", "connectMqtt mConnect = " + connected);
            flag = connected;
        } catch (Exception ex) {
            PushLogger.log("PushServiceManager", "connectMqtt Exception = " + ex);
            ex.printStackTrace();
            return false;
        }
        return flag;

    }

    /**
     * isSelfStart picks the first delay: five minutes when true, immediate when false. Nothing
     * happens if a timer already exists.
     */
    private synchronized void startTryConnectTask(boolean isSelfStart) {
        // 5min
        final long DELAY_TIME = 5 * 60 * 1000;
        if (tryConnectTimer == null) {
            PushLogger.log("PushServiceManager", "startTryConnectTask");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    boolean graySwitch = PushConfig.isGraySwitchOn(context);
                    String deviceId = getDeviceId(context);
                    PushLogger.log("PushServiceManager", "startTryConnectTask run graySwitch = " + graySwitch + " deviceId = " + deviceId);
                    short appId = getAppId(context);
                    // When the preconditions no longer hold, the timer cancels itself instead of
                    // retrying forever.
                    if (!graySwitch || TextUtils.isEmpty(deviceId) || (appId <= 0)) {
                        stopTryConnectTask();
                        return;
                    }
                    boolean result = connectMqtt();
                    PushLogger.log("PushServiceManager", "startTryConnectTask connectMqtt result = " + result);
                    // A failed attempt waits for the next five-minute run.
                    if (result) {
                        started = true;
                        stopTryConnectTask();
                    }
                }
            };
            tryConnectTimer = new Timer();
            long startDelayTime = (isSelfStart) ? DELAY_TIME : 0;
            // Runs happen on the timer's single thread, so each blocking connectMqtt finishes
            // before the next run starts.
            tryConnectTimer.schedule(task, startDelayTime, DELAY_TIME);
        }
    }

    private synchronized void stopTryConnectTask() {
        if (tryConnectTimer != null) {
            try {
                PushLogger.log("PushServiceManager", "stopTryConnectTask");
                // Exceptions from cancel are swallowed, and the field is nulled regardless so a
                // new timer can be created.
                tryConnectTimer.cancel();
            } catch (Exception ignore) {
            }
            tryConnectTimer = null;
        }
    }

    /**
     * Gathers session data and sends the connect packet. True here means sendConnectMessage
     * returned true; the ack is awaited separately in connectMqtt.
     */
    private boolean login() {
        if (context == null) {
            return false;
        } else {
            String pluginString = PushConfig.getResource(context);
            // The highest global message id stored so far, which dispatchMsg keeps current.
            long globalMsgId = PushConfig.getGlobalMsgId(context);
            int netWorkType = NetUtils.getNetworkType(context);
            String appVer = PushConfig.getAppVersion(context);
            String uniqueId = AccountStore.getUniqueId(context);
            return connection.sendConnectMessage(uniqueId, pluginString, getDeviceId(context), getAppId(context),
                    appVer, 21, netWorkType, globalMsgId, null);
        }
    }

    private void onMsgArrived(byte[] payload) {
        if (payload == null || payload.length == 0) {
            PushLogger.log("PushServiceManager", "onMsgArrived msg empty");
            return;
        }
        String deviceId = getDeviceId(context);
        String pluginString = PushConfig.getResource(context);

        try {
            MqttPacket oneMessage = MqttPacket.parse(payload);
            PushLogger.log("PushServiceManager", "onMsgArrived oneMessage = " + oneMessage);
            // Type 3 carries the login response and type 4 a pushed message; all other types are
            // ignored.
            switch (oneMessage.getType()) {
                case 3:
                    Response response = oneMessage.getResponse();
                    String resultCode = "";
                    if (response != null) {
                        resultCode = response.code;
                    }
                    // login ack
                    if (TextUtils.equals("A00000", resultCode)) {
                        // The flag is set before notifying, so the waiter in connectMqtt reads
                        // true when it wakes.
                        connected = true;
                        synchronized (connectLock) {
                            connectLock.notifyAll();
                        }
                    } else {
                        // A failed login code is reported; the waiter is not woken and runs into
                        // its timeout.
                        PushReporter.report(resultCode, deviceId, pluginString, true);
                    }

                    break;
                case 4:
                    PushMessage pushMessage = oneMessage.getPushMessage();
                    int ack = pushMessage.needAck;
                    long msgID = pushMessage.msgId;
                    int appId = pushMessage.appId;
                    long netTime = pushMessage.netTime;
                    // The message is dispatched before the ack is sent, so an exception in
                    // dispatch skips the ack.
                    dispatchMsg(appId, pushMessage.message, msgID, netTime);
                    if (ack == 1) {
                        String uniqueId = AccountStore.getUniqueId(context);
                        connection.sendPushAck(deviceId, msgID, uniqueId, pluginString);
                    }
                    break;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            PushLogger.log("PushServiceManager", "onMsgArrived InvalidProtocolBufferNanoException e = " + e);
            // Payloads that fail protobuf parsing are reported with code -6.
            PushReporter.report(-6, deviceId, NetUtils.getNetworkInfo(context), 0, true, pluginString, 0);
        } catch (Exception e) {
            PushLogger.log("PushServiceManager", "onMsgArrived Exception e = " + e);
        }
    }

    /**
     * Reports the receipt, advances the stored global id when needed, then saves the message under
     * its app id.
     */
    private void dispatchMsg(int appId, String message, long msgID, long netTime) {
        PushLogger.log("PushServiceManager", "dispatchMsg appId = " + appId + " message " + message + " msgID " + msgID + " netTime = " + netTime);
        String deviceId = getDeviceId(context);
        String pluginString = PushConfig.getResource(context);

        // An empty message is reported with -5 and dropped; otherwise the receipt is reported with
        // 0.
        if (TextUtils.isEmpty(message)) {
            PushReporter.report(-5, deviceId, NetUtils.getNetworkInfo(context), 0, true, pluginString, netTime);
            PushLogger.log("PushServiceManager", "dispatchMsg message null");
            return;
        } else {
            PushReporter.report(0, deviceId, NetUtils.getNetworkInfo(context), 0, true, pluginString, netTime);
        }

        if (PushUtils.isGlobalMessage(msgID)) {
            PushLogger.log("msgID = " + msgID + " is a global message");
            long currentMsgID = PushConfig.getGlobalMsgId(context);
            // The stored id only moves forward: with 500 stored, an incoming global 480 leaves
            // 500, while 520 replaces it.
            if (msgID > currentMsgID) {
                PushLogger.log("PushServiceManager", "update the global msgID in SP");
                PushConfig.saveGlobalMsgId(context, msgID);
            }
        }
        PushUtils.saveMessage(context, message, appId, msgID);
    }

    private void setPushCallback() {
        PushLogger.log("PushServiceManager", "setPushCallback");
        PushManager.INSTANCE.setPushCallback(getPushCallback());
    }

    /**
     * Null is ignored, so callers check the context field afterwards rather than the argument.
     */
    private static synchronized void setContext(Context pContext) {
        if (pContext == null) return;
        context = pContext;
    }

    private PushManager.PushCallback getPushCallback() {
        return pushCallback;
    }

    /**
     * The order matters here. register runs asynchronously, and the callback must be installed
     * before connect so the login ack can reach onMsgArrived.
     */
    public static synchronized void startWork(Context pContext, boolean isSelfStart) {
        PushLogger.log("PushServiceManager", "startWork");
        setContext(pContext);
        if (context == null) {
            PushLogger.log("PushServiceManager", "startWork error mContext = null");
            return;
        }
        if (TextUtils.isEmpty(getDeviceId(context)) || (getAppId(context) <= 0)) {
            return;
        }
        instance.register();
        instance.setPushCallback();
        instance.connect(isSelfStart);
    }

    public static String getDeviceId(Context pContext) {
        // The raw id is cached after the first non-empty lookup, but the returned value always
        // passes through PushEncoder.encode.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PushUtils.getDeviceId(pContext);
        }
        return PushEncoder.encode(deviceId);
    }

    public static short getAppId(Context pContext) {
        if (appId <= 0) {
            // The cast keeps only the low 16 bits, so 70000 becomes 4464. A value that wraps to
            // zero or below reads as invalid and is loaded again on the next call.
            appId = (short) PushConfig.getConfiguredAppId(pContext);
        }
        return appId;
    }

    /**
     * Entry point for restarts and socket-connected events. Any Throwable is caught and logged so
     * nothing escapes to the caller.
     */
    public static synchronized void selfStartWork(Context pContext, boolean isSocketConnected, boolean isSelfStart) {
        try {
            setContext(pContext);
            if (context == null) {
                PushLogger.log("PushServiceManager", "selfStartWork error mContext = null");
                return;
            }
            boolean graySwitch = PushConfig.isGraySwitchOn(context);
            PushLogger.log("PushServiceManager", "selfStartWork graySwitch = " + graySwitch + " mStart = " + started + " socketConnected = " + isSocketConnected + " isSelfStart = " + isSelfStart);
            // a new socket connection lets connect() run again
            if (isSocketConnected) {
                started = false;
            }
            if (!graySwitch) {
                return;
            }
            startWork(context, isSelfStart);
        } catch (Throwable e) {
            PushLogger.log("selfStartWork e = " + e);
        }

    }


    /**
     * Starts daemon guarding first, then initializes IM SDK push with a keep-alive config.
     */
    public static synchronized void initImService(Context ctx) {
        if (null == ctx) {
            PushLogger.log("PushServiceManager", "initImService context == null");
            return;
        }
        initDaemonConfig(ctx);
        ImSdk.INSTANCE.initPush(ctx, buildImConfig());
    }

    private static LoginConfig buildImConfig() {
        LoginConfig config = new LoginConfig();
        config.setServiceName("miho");
        config.setDebuggerEnable(true);
        config.setAlwaysKeepAlive(true);
        return config;
    }

    private static void initDaemonConfig(Context ctx) {
        PushLogger.log("PushServiceManager", "initDaemonCfgInfo");
        daemonConfig = new DaemonLauncher(buildDaemonConfig(ctx));
        daemonConfig.start(ctx);
    }

    /**
     * Pairs the app process, running IMService with ImPushServiceReceiver, with a ".DaemonService"
     * process running DaemonService with DaemonReceiver for the launcher.
     */
    private static DaemonConfig buildDaemonConfig(Context ctx) {
        DaemonConfig.ProcessInfo processInfo1 = new DaemonConfig.ProcessInfo(
                ctx.getPackageName(), IMService.class.getCanonicalName(),
                ImPushServiceReceiver.class.getCanonicalName());
        DaemonConfig.ProcessInfo processInfo2 = new DaemonConfig.ProcessInfo(
                ".DaemonService", DaemonService.class.getCanonicalName(),
                DaemonReceiver.class.getCanonicalName());
        return new DaemonConfig(processInfo1, processInfo2);
    }

}
