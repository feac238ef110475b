/*
 * Drives the IM client's heartbeat from one process-wide singleton. startPingTask chooses between
 * two loops. For the tv resource it runs a fixed five-second loop on a "stable-heartbeat" thread.
 * Otherwise it runs a dynamic loop on a "dynamic-heartbeat" thread, whose period follows
 * HeartbeatState. Each tick pings, stores the ping time in AccountStore and runs count-based
 * maintenance. One-off pings go through a lazily created cached pool. The stored ping time is read
 * back by isRecentlyPinged, so a repeat startPingTask within two seconds does nothing.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.log.HeartbeatState;
import com.iqiyi.hcim.log.PingbackStore;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.type.AppType;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public enum  HeartbeatScheduler implements HeartbeatState.StateListener {
    INSTANCE;

    /**
     * Period the dynamic loop was last scheduled with, in seconds; each tick compares it with the
     * current state's period to detect a change.
     */
    private long lastHeartbeatPeriod;
    private ExecutorService instantHeartbeatExecutor;
    private ScheduledExecutorService dynamicHeartbeatExecutor;
    private ScheduledExecutorService stableHeartbeatExecutor;
    /**
     * Handle of the current dynamic schedule, cancelled before each reschedule so at most one
     * dynamic task is active.
     */
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledFuture<?> stableScheduledFuture;
    /**
     * Built by startDynamicHeartbeat and reused by every reschedule; while it is null,
     * rescheduleDynamicHeartbeat schedules nothing.
     */
    private Runnable dynamicCommand;

    /**
     * Runs when the enum is first loaded, so period changes reach onStateChanged from then on.
     */
    HeartbeatScheduler() {
        HeartbeatState.setOnStateChangedListener(this);
    }

    @Deprecated
    public void sendHeartbeat() {
        sendOnChildThread();
    }

    /**
     * Unlike sendHeartbeat(Context), this pings without updating the stored ping time, so it has
     * no effect on isRecentlyPinged.
     */
    public void sendOnChildThread() { // 在子线程中即时发送
        getInstantHeartbeatExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HeartbeatState.sendPingPacket();
            }
        });
    }

    /**
     * Runs on the caller's thread. The ping time is stored only after ping() returns normally.
     * Failures are logged, not thrown, so a fixed-rate loop calling this is not cancelled by an
     * exception.
     */
    public void sendHeartbeat(Context context) {
        try {
            HeartbeatState.getState().ping();
            AccountStore.setLastPingTime(context, SystemClock.elapsedRealtime()); // 记录最新心跳发送时间
        } catch (Throwable e) {
            Logger.error("HCPing sendHeartbeat", e);
        }
    }

    public void checkActive(final Context context) {
        getInstantHeartbeatExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("HCPing checkActive.");
                // Skips the ping when the app is in the background or offline.
                if (NetworkUtils.isAppForeground(context) && NetworkUtils.isNetworkAvailable(context)) {
                    HeartbeatState.sendPingPacket();
                }
            }
        });
    }

    public void startPingTask() {
        try {
            Context sdkContext = ImSdk.INSTANCE.getSDKContext();
            // A ping stored less than two seconds ago is taken as a loop already running, so this
            // second start is dropped.
            if (isRecentlyPinged(sdkContext)) {
                Logger.debug("HCPing startPingTask, crazy daemon...");
                return;
            }
            // This start time is what checkConnDuration later measures the one-day limit against.
            AccountStore.setStartPingTime(sdkContext, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            Logger.error("HCPing startPingTask", e);
        }
        
        // Reached even when the block above threw, since the exception is only logged. The tv
        // resource gets its first ping after 5 s and then one every 5 s, whatever HeartbeatState
        // says.
        if ("tv".equals(ImSdk.INSTANCE.getConfig().getResource())) {
            scheduleStableHeartbeat(5, 5);
        } else { // 启动动态心跳计时器，第一次延迟5秒
            startDynamicHeartbeat(5);
        }
    }

    private void scheduleStableHeartbeat(final long delay, final long period) {
        // Each call replaces any earlier fixed-rate task on the same thread, so the ping rate
        // stays the same.
        if (stableHeartbeatExecutor == null) {
            Logger.debug("HCPing startDynamicHeartbeatThread, new executor.");
            stableHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "stable-heartbeat");
                }
            });
        }
        
        if (stableScheduledFuture != null) {
            stableScheduledFuture.cancel(false);
        }
        // The cancel(false) above lets a tick that is already running finish before the new
        // schedule takes over.
        stableScheduledFuture = stableHeartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    sendHeartbeat(ImSdk.getInstance().getSDKContext());
                    runPeriodicTasks();
                } catch (Exception e) {
                    Logger.error("HCPing stableHeartbeat", e);
                }
            }
        }, delay, period, TimeUnit.SECONDS);
    }

    @Override
    public void onStateChanged(HeartbeatState state) {
        // Delay 0 applies the new period with an immediate tick. lastHeartbeatPeriod is not
        // updated here, so if it differs, that tick reschedules once more and the tick after it
        // pings. When only the stable loop was started, dynamicCommand is null and nothing is
        // scheduled.
        rescheduleDynamicHeartbeat(0, state.getPeriodSeconds()); // 按新的周期重设计时器
    }

    public void checkConnState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only state 6002 triggers a relogin; every other state falls through.
                switch (ConnectionState.getInstance().getState()) {
                    case 6002:
                        LoginManager.getInstance().relogin(null);
                        break;
                }
                // The ping time is refreshed in every case, which also makes startPingTask a no-op
                // for the next two seconds.
                AccountStore.setLastPingTime(ImSdk.getInstance().getSDKContext(), SystemClock.elapsedRealtime());
            }
        }).start();
    }

    /**
     * Set by the count checks below and cleared once their task has run in the same call.
     */
    private boolean needSyncTime;
    private boolean needCheckDuration;
    // 按心跳次数执行周期任务
    private void runPeriodicTasks() {
        Context sdkContext = ImSdk.INSTANCE.getSDKContext();
        // Tasks fire when the ping count is a multiple of 5, 11, 19 or 23. For example, count 55
        // uploads pingbacks and syncs time, and a count of 0 would run all four.
        int pingCount = HeartbeatState.getPingCount();
        if (pingCount % 5 == 0) {
            PingbackStore.instance.upload();
        }
        if (pingCount % 11 == 0) {
            needSyncTime = true;
        }
        if (pingCount % 19 == 0) {
            checkOtherBusiness(sdkContext);
        }
        if (pingCount % 23 == 0) {
            needCheckDuration = true;
        }

        if (needSyncTime) {
            TimeUtil.syncTime(sdkContext);
            needSyncTime = false;
        }
        if (needCheckDuration) {
            checkConnDuration(sdkContext);
            needCheckDuration = false;
        }

    }

    public void checkOtherBusiness(Context context) {
        List<AppType> appList = new ArrayList<>();
        appList.add(AppType.PAOPAO);
        appList.add(AppType.HOTCHAT);
        appList.add(AppType.TOUTIAO);
        // An exception while starting one app's service is logged, and the remaining apps are
        // still tried.
        for (AppType app : appList) {
            String packageName = app.getPackageName();
            if (NetworkUtils.isAppInstalled(context, packageName) 
            && !NetworkUtils.isAppRunning(context, packageName)) {
                try {
                    // The explicit package limits this start request to that one app.
                    Intent intent = new Intent("com.iqiyi.hcim.service.im.start");
                    intent.setPackage(packageName);
                    context.startService(intent);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    private void checkConnDuration(Context context) {
        // Only a background app is reconnected here.
        if (NetworkUtils.isAppForeground(context)) {
            Logger.debug("HCPing checkConnDuration, isRunningForeground, return.");
            return;
        }
        long startTime = AccountStore.getStartPingTime(context);
        long nowTime = SystemClock.elapsedRealtime();
        // Example: a start 25 hours ago gives 90,000,000 ms, which is at least 86,400,000 ms, so
        // the connection is dropped and login restarted. A stored start time ahead of the clock
        // gives a negative difference and also triggers this.
        if (nowTime - startTime < 0 // 时间倒退或已超过一天则重连
        || nowTime - startTime >= TimeUnit.DAYS.toMillis(1)) {
            Logger.debug("HCPing checkConnDuration, will reconnect.");
            ConnectionManager.INSTANCE.disconnect();
            LoginManager.INSTANCE.asyncRestart();
        }
    }

    // 2秒内已记录过则视为重复启动
    private boolean isRecentlyPinged(Context context) {
        long lastPingTime = AccountStore.getLastPingTime(context);
        // Negative differences are excluded, so a stored time ahead of the clock never counts as
        // recent. For example, 1500 ms counts as recent and 2000 ms does not.
        long time = SystemClock.elapsedRealtime() - lastPingTime;
        return time < TimeUnit.SECONDS.toMillis(2) && time >= 0;
    }

    private ExecutorService getInstantHeartbeatExecutor() { // 即时包
        // Created on first use and then reused by sendOnChildThread and checkActive.
        if (instantHeartbeatExecutor == null) {
            Logger.debug("HCPing getInstantHeartbeatExecutor, new executor.");
            instantHeartbeatExecutor = Executors.newCachedThreadPool();
        }
        return instantHeartbeatExecutor;
    }

    private void startDynamicHeartbeat(final long delay) { // delay:第一次定时器延迟时间
        if (dynamicHeartbeatExecutor == null) {
            Logger.debug("HCPing startDynamicHeartbeatThread, new executor.");
            dynamicHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "dynamic-heartbeat");
                }
            });
        }
        // Captured before the command is built, so the first tick compares against the period the
        // loop was scheduled with.
        lastHeartbeatPeriod = HeartbeatState.getState().getPeriodSeconds();
        dynamicCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    HeartbeatState state = HeartbeatState.getState();
                    // A changed period costs one tick: instead of pinging, the loop is rescheduled
                    // at the new rate with no delay.
                    if (lastHeartbeatPeriod != state.getPeriodSeconds()) { // 周期已变化
                        lastHeartbeatPeriod = state.getPeriodSeconds();
                        rescheduleDynamicHeartbeat(0, state.getPeriodSeconds()); // 更新定时器
                    } else {
                        Context sdkContext = ImSdk.INSTANCE.getSDKContext();;
                        sendHeartbeat(sdkContext);
                        runPeriodicTasks();
                    }
                } catch (Exception e) {
                    Logger.error("HCPing startHeartbeatLoop", e);
                }
            }
        };
        // If the current period is 0 or less, nothing is scheduled until onStateChanged supplies a
        // positive one.
        rescheduleDynamicHeartbeat(delay, lastHeartbeatPeriod);
    }

    /**
     * Synchronized because it is reached both from dynamic ticks and from onStateChanged. A period
     * of 0 or less leaves any existing schedule running.
     */
    private synchronized void rescheduleDynamicHeartbeat(long delay, long period) { // period: 定时器工作周期
        if (period > 0) {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
            if (dynamicHeartbeatExecutor != null && dynamicCommand != null) {
                scheduledFuture = dynamicHeartbeatExecutor.scheduleAtFixedRate(
                        dynamicCommand, // runnable
                        delay, // 第一次延迟时间, sec
                        period, // 每次延迟时间, sec
                        TimeUnit.SECONDS // 时间单位
                );
            }
        }
    }
}
