/*
 * Starts vendor push registration once the app context has been initialised. start reads a user
 * opt-out flag from PushPreferences and asks PushSdkUtils which channel the device supports. It
 * records that choice under "PHONE_PUSH_SWITCH" and in the static pushType, then launches the
 * matching register task on a new thread. The Xiaomi and Huawei tasks register only in the app's
 * main process, while the OPPO task needs only OPPO SDK support. All tasks take their context and
 * app keys from AppContext, so AppContext.init must run first.
 */
package com.iqiyi.pushsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.mcssdk.PushManager;
import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.oppo.OppoPushCallbacks;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushTaskManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PushTaskManager instance = null;

    /**
     * Set by start; stays null until start has picked a channel.
     */
    private static String pushType;

    public static String getPushType() {
        return pushType;
    }

    private Handler handler = null;
    private Runnable pendingTask = null;
    private PushTaskManager() {
    }

    public static PushTaskManager getInstance() {
        if (instance == null) {
            synchronized (PushTaskManager.class) {
                if (instance == null) {
                    instance = new PushTaskManager();
                }
            }
        }

        return instance;
    }

    static class XiaomiPushTask implements Runnable {
        @Override
        public void run() {
            if (isMainProcess()) {
                Logger.debug("PushTaskManager", "MiPushClient.registerPush(context,。。。");
                Logger.debug("PushTaskManager", "package name : ",getContext().getPackageName());
                // Registers with the app id and key from the registration params, using
                // AppContext's context.
                MiPushClient.registerPush(getContext(), AppContext.getConfig().getPushAppId(), AppContext.getConfig().getPushAppKey());
            }
        }
    }

    static class HuaweiPushTask implements Runnable {
        @Override
        public void run() {
            if (isMainProcess()) {
                Logger.debug("PushTaskManager"," PushManager.requestToken(context)。。。" + AppContext.getContext().getPackageName());
                com.huawei.android.pushagent.api.PushManager.requestToken(AppContext.getContext());
            }
        }
    }

    static class OppoPushTask implements Runnable{

        @Override
        public void run() {

            if (PushManager.getInstance() == null) {
                Log.e("PushTaskManager", "mcssdk.PushManager.getInstance() == null");
            }

            // The repeated getInstance check guards the register call; a null instance is only
            // logged above.
            if (PushManager.getInstance() != null && PushManager.isSupportPush(AppContext.getContext())) {
                PushManager.getInstance().register(AppContext.getContext(),  AppContext.getConfig().getOppoAppKey(), AppContext.getConfig().getOppoAppSecret(), OppoPushCallbacks.callback);
            }
        }
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    /**
     * 初始化推送
     */
    public void start() {
        if (getContext() != null) {
            // Setup goes ahead only while this key is absent or still "-1"; any other stored value
            // skips push setup entirely.
            String msg_off = PushPreferences.getString(getContext(), "KEY_SETTING_PUSH_MSG_OFF", "-1");
            Logger.debug("PushTaskManager", "msg_off " + msg_off);
            if ("-1".equals(msg_off)) {
                pushType = PushSdkUtils.getCurrentPushType(getContext());
                Logger.debug("PushTaskManager", "push type = ", pushType, " deviceid = "+ AppContext.getConfig().getDeviceId());
                if ("5".equals(pushType)) {
                    PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "5");
                    startHuaweiPush();
                } else if ("6".equals(pushType) && !TextUtils.isEmpty(AppContext.getConfig().getOppoAppKey())) {
                    PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "6");
                    startOppoPush();
                } else {
                    PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "4");
                    startXiaomiPush();
                }
            }
        }
    }

    /**
     * Each registration runs on its own new thread, so a repeated start call registers again.
     */
    private static void startXiaomiPush() {

        new Thread(new XiaomiPushTask(),"XMPushTaskStart").start();
    }

    private static void startHuaweiPush() {
        new Thread(new HuaweiPushTask(),"HWPushTaskStart").start();

    }

    private static void startOppoPush() {
        new Thread(new OppoPushTask(),"OppoPushTaskStart").start();
    }

    private static boolean isMainProcess() {
        // Android names the main process after the package, so a match on both pid and package
        // name tells it apart from secondary processes.
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        // A null process list is treated as not the main process, so the Xiaomi and Huawei tasks
        // then do nothing.
        if (processInfoList == null) {
            return false;
        }
        String packageName = getContext().getPackageName();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
            if (process.pid == pid && packageName.equals(process.processName)) {
                return true;
            }
        }
        return  false;
    }
    private static Observer logObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof String) {
                Logger.debug("PushTaskManager", (String)data);
            }
        }
    };

}
