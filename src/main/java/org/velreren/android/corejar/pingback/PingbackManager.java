/*
 * Accepts pingbacks from the app and decides, by each one's send policy (immediate, accumulate or
 * delay), whether to send it now or persist it through PingbackOperator. startPingback must run
 * first: it stores the shared static context and info, creates the operator unless one was
 * injected, and fires CLIENT_START. Every trigger (CLIENT_START, ADD from addPingback,
 * DELAY_TIME_UP from handlePingbackScheduled) ends in handlePingback on a JobUtils thread. There
 * it collects ready pingbacks from memory and storage, deletes their stored copies, groups them
 * through PendingTask into GET or batched POST requests, and routes failures to savePingback. Due
 * times of delayed pingbacks live in mTargetTimeList, whose head drives one AlarmManager alarm.
 */
package org.velreren.android.corejar.pingback;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.android.analytics.pingback.DefaultPingbackInfo;
import org.velreren.android.analytics.pingback.PingbackInfo;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.net.error.NetworkFailure;

/**
 * 处理所有类型的pingback，对外的入口
 */
public class PingbackManager {
    private static final String TAG = "PingbackManager.PingbackManagerTag";
    @SuppressLint("StaticFieldLeak")
    private static volatile PingbackManager mInstance;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Falls back to DefaultPingbackInfo until startPingback supplies real init info, and again
     * whenever null is passed.
     */
    private static PingbackInfo mPingBackInitObj = DefaultPingbackInfo.getInstance();
    /**
     * Ascending due times of stored DELAY pingbacks; the head is the time the alarm is armed for.
     * It is changed only inside the synchronized dealDelayListAfterAdd and resetNextAlarm, and
     * created lazily on the first delayed add.
     */
    private List<Long> mTargetTimeList;
    /**
     * Storage backend; stays null until setPingbackOperator or startPingback, and while null every
     * save, delete and count wrapper below returns 0.
     */
    private PingbackOperator mPingbackOperator;
    /**
     * Debug-only bookkeeping; its counters are only logged, never used for decisions.
     */
    private PingbackTracker sPingbackTracker = new PingbackTracker();

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two racing threads
     * from each building an instance.
     */
    public static PingbackManager getInstance() {
        if (mInstance == null) {
            synchronized (PingbackManager.class) {
                if (mInstance == null) {
                    mInstance = new PingbackManager();
                }
            }
        }
        return mInstance;
    }

    private PingbackManager() {
    }

    /**
     * Set {@link PingbackOperator}
     * @param operator
     */
    public void setPingbackOperator(PingbackOperator operator) {
        // When called before startPingback, this operator is kept and startPingback does not
        // create the default one.
        mPingbackOperator = operator;
    }

    /**
     * 启动方法
     *
     * @param context
     * @param pingbackContext
     */
    public void startPingback(@NonNull Context context, @NonNull PingbackInfo pingbackContext) {
        // Must come first because the default PingbackOperator is built from mContext, which init
        // sets.
        init(context, pingbackContext);
        if (null == mPingbackOperator) {
            mPingbackOperator = new PingbackOperator(mContext);
        }
        if (PingbackManagerLog.isDebug()) {
            // Starts the tracker's repeating status log; only in debug builds, where the timer
            // gets scheduled.
            sPingbackTracker.onStart(getPingbackCount());
        }
        // Uses the current time as trigger time, so delayed pingbacks already due or due within
        // the next minute are flushed at startup.
        handlePingback(PbTrigger.CLIENT_START, null, System.currentTimeMillis());
    }

    private static void init(Context context, PingbackInfo pingbackContext) {
        setContext(context);
        setPingbackContext(pingbackContext);
        // Only when the context argument was null and none was stored earlier; the info's context
        // is then reduced to its application context.
        if (mContext == null && pingbackContext != null && pingbackContext.getContext() != null) {
            setContext(pingbackContext.getContext().getApplicationContext());
        }
    }

    /**
     * 保存pingback的初始化参数
     *
     * @param pingbackContext
     */
    private static void setPingbackContext(PingbackInfo pingbackContext) {
        mPingBackInitObj = pingbackContext == null ? DefaultPingbackInfo.getInstance() : pingbackContext;
    }

    public static PingbackInfo getPingbackContext() {
        return mPingBackInitObj;
    }

    @Nullable
    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * First caller wins: once mContext is non-null, any later context is ignored.
     */
    private static void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * 添加一条pingback
     *
     * @param pingback
     */
    public void addPingback(Pingback pingback) {
        // Target time 0 is a placeholder; for a DELAY pingback getPendingPingbacks computes its
        // own target time from the pingback's delay.
        handlePingback(PbTrigger.ADD, pingback, 0);
    }

    /**
     * 处理alarm任务
     *
     * @param tag
     */
    void handlePingbackScheduled(final PbTrigger tag, final long targetTime) {
        // The check runs on the JobUtils thread, so the storage count query is not done on the
        // caller's thread.
        JobUtils.post(new Runnable() {
            @Override
            public void run() {
                // Counts stored DELAY pingbacks; with none stored there is nothing to flush, so
                // the alarm is only moved to the next listed time after targetTime.
                boolean canRun = getPingbackCount(PbSendPolicy.DELAY.ordinal()) > 0;
                if (canRun) {
                    handlePingback(tag, null, targetTime);
                    PingbackManagerLog.v(TAG, "handlePingbackScheduled, has task, from ", targetTime);
                } else {
                    resetNextAlarm(targetTime);
                    PingbackManagerLog.v(TAG, "reset alarm handlePingbackScheduled, not fit duration from ", targetTime);
                }
            }
        });
    }

    /**
     * 内存中获取或者DB中获取可以批量发送的pingback，如果批量发送条件未达到，则加入DB。
     *
     * @param trigger 触发类型
     * @param pingback 内存中的pingback实例
     */
    private void handlePingback(final PbTrigger trigger, final Pingback pingback, final long targetTime) {
        // The configuration gate applies to every trigger; when it says no, the pingback is
        // neither sent nor stored.
        if (!PingbackConfiguration.canSend(mContext)) {
            return;
        }
        // A pingback without a default URL can never be sent; debug builds fail loudly, release
        // builds report it and drop it.
        if (pingback != null && StringUtils.isEmpty(pingback.getDefaultUrl())) {
            PingbackManagerLog.d(TAG, "handlePingback ", pingback);
            if (PingbackManagerLog.isDebug()) {
                throw new IllegalArgumentException("PM_empty_url_pingback");
            }
            PingbackBizExceptionUtils.report("PM_empty_url_pingback", String.valueOf(pingback), null, false);
            return;
        }
        JobUtils.post(new Runnable() {
            @Override
            public void run() {
                PingbackManagerLog.d(TAG, "handlePingback, context: ", mContext, " from: ", trigger, " pingback: ", pingback);
                // A negative mRetryCount means no retry budget has been set; when needRetry
                // agrees, the pingback becomes guaranteed with 3 retries, which savePingback and
                // dealDelay later consume.
                if (pingback != null && pingback.mRetryCount < 0) {
                    if (PingbackManagerUtils.needRetry(mContext, pingback)) {
                        pingback.setGuaranteed(true);
                        pingback.mRetryCount = 3;
                    }
                }

                // Offline only the added pingback is stored; triggers without a pingback do
                // nothing, so delayed pingbacks stay in storage. A null context skips this check
                // and goes on to send.
                if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
                    if (pingback != null) {
                        PingbackManagerLog.v(TAG, "No network, save ", pingback);
                        int saves = saveOrUpdatePingbacks(Collections.singletonList(pingback));
                        sPingbackTracker.onSave(saves);
                    }
                } else {
                    // Stored copies are deleted before sending; an empty result after that is
                    // handled like "not ready yet".
                    List<Pingback> pendingPingbacks = getPendingPingbacks(trigger, pingback, targetTime);
                    if (pendingPingbacks == null || deleteAndFilter(pendingPingbacks).isEmpty()) {
                        // The added pingback did not complete a batch, so it is stored to wait for
                        // one.
                        if (PbTrigger.ADD == trigger && null != pingback) {
                            if (pingback.mSendPolicy == PbSendPolicy.DELAY) {
                                // Stamps the due time before saving so the stored row and
                                // mTargetTimeList carry the same value.
                                pingback.updateSendTargetTime();
                            }
                            int persist = saveOrUpdatePingbacks(Collections.singletonList(pingback));
                            sPingbackTracker.onSave(persist);
                            PingbackManagerLog.v(TAG, "persist pingback from add:", String.valueOf(persist));
                            // A result other than 1 means the pingback was not stored; its delay
                            // is reset to 0 and it is re-added, which reruns handlePingback from
                            // the start.
                            if (persist != 1) {
                                pingback.setDelayTimeMillis(0);
                                //持久化返回值不为1时，延时清零后重新添加
                                addPingback(pingback);
                            } else {
                                // After a successful save the stored copy is the one that will be
                                // sent, so the in-memory object is recycled; for DELAY its due
                                // time is first added to the alarm list.
                                if (pingback.mSendPolicy == PbSendPolicy.DELAY) {
                                    dealDelayListAfterAdd(pingback);
                                    pingback.recycle();
                                } else if (pingback.mSendPolicy == PbSendPolicy.ACCUMULATE) {
                                    pingback.recycle();
                                }
                            }
                        } else if (PbTrigger.DELAY_TIME_UP == trigger && null != mTargetTimeList && !mTargetTimeList.isEmpty()) {
                            PingbackManagerLog.v(TAG, "DELAY_TIME_UP query nothing by tag: ", targetTime, " and resetAlarm");
                            resetNextAlarm(targetTime);
                        } else if (PbTrigger.CLIENT_START == trigger) {
                            PingbackManagerLog.v(TAG, "CLIENT_START query nothing by tag:", targetTime);
                        }
                    } else {
                        // Counts one batch; onSchedule counts the pingbacks in it.
                        sPingbackTracker.onAccumulate(1);
                        // Splits the batch by batch type into single requests; each becomes one
                        // GET or one or more POSTs.
                        PendingTask pendingTask = new PendingTask(pendingPingbacks, mContext);
                        sPingbackTracker.onSchedule(pendingPingbacks.size());
                        for (PendingTaskCertainType finalPendingTask : pendingTask.pendingTaskCertainTypes) {
                            sendPingback(finalPendingTask);
                        }
                    }
                }
            }
        });

    }

    /**
     * Deal list.
     *
     * 1. 如果列表为空，将此pingback的时间加入列表并设置alarm
     * 2. 如果列表头部时间大于此pingback时间且此时间未过期，将此pingback时间加入列表头部，并更改alarm;
     *    如果列表头部时间小于此pingback时间，只加入此pingback时间并排序;
     *
     * @param pingback the pingback
     */
    private synchronized void dealDelayListAfterAdd(Pingback pingback) {
        // do/while(false) only gives the null check a break exit.
        do {
            if (pingback == null) {
                break;
            }
            if (mTargetTimeList == null) {
                mTargetTimeList = new ArrayList<>();
            }
            if (!mTargetTimeList.isEmpty()) {
                long listHead = mTargetTimeList.get(0);
                // A time earlier than the head that is still in the future becomes the new head
                // and the alarm moves to it. Example: head 10:05, new 10:02, now 10:00 gives alarm
                // 10:02. A past time, or one equal to the head, is not added at all.
                if (listHead > pingback.mSendTargetTimeMillis && pingback.mSendTargetTimeMillis > System.currentTimeMillis()) {
                    disableAlarm(mContext);
                    startAlarm(mContext, pingback.mSendTargetTimeMillis);
                    mTargetTimeList.add(0, pingback.mSendTargetTimeMillis);
                    PingbackManagerLog.v(TAG, "after add update alarm time: " + pingback.mSendTargetTimeMillis);
                } else if (listHead < pingback.mSendTargetTimeMillis) {
                    mTargetTimeList.add(pingback.mSendTargetTimeMillis);
                    Collections.sort(mTargetTimeList);
                    PingbackManagerLog.v(TAG, "after add do not need update alarm");
                }
            } else {
                // First entry: the list had no alarm behind it, so one is armed for this time.
                mTargetTimeList.add(pingback.mSendTargetTimeMillis);
                disableAlarm(mContext);
                startAlarm(mContext, pingback.mSendTargetTimeMillis);
                PingbackManagerLog.v(TAG, "after add start alarm time: " + pingback.mSendTargetTimeMillis);
            }
        } while (false);
    }

    /**
     * Called after a batch succeeds or fails: every listed time up to the latest DELAY due time in
     * the batch was covered by it, so those entries are removed and the alarm moves on. Example:
     * batch due times 100 and 300 drop listed times up to 300.
     */
    private void findMaxToDelete(List<Pingback> pendingPingbacks) {
        do {
            if (pendingPingbacks == null) {
                break;
            }
            // Long.MIN_VALUE stays only when the batch holds no DELAY pingback, and then the alarm
            // list is left alone.
            long maxTime = Long.MIN_VALUE;
            for (Pingback p : pendingPingbacks) {
                if (p.mSendPolicy == PbSendPolicy.DELAY && p.mSendTargetTimeMillis > maxTime) {
                    maxTime = p.mSendTargetTimeMillis;
                }
            }
            if (maxTime != Long.MIN_VALUE) {
                PingbackManagerLog.v(TAG, "Max to delete time :", maxTime);
                resetNextAlarm(maxTime);
            }
        } while (false);
    }

    /**
     * 重新设置alarm
     *
     * 1. 从列表中移除已过期或不大于maxToDelete的时间。
     * 2. 用剩下的第一个时间设置alarm，列表为空时取消alarm。
     */
    private synchronized void resetNextAlarm(long maxToDelete) {
        // No list or an empty list means nothing is pending, so any armed alarm is cancelled.
        if (mTargetTimeList == null || mTargetTimeList.isEmpty()) {
            disableAlarm(mContext);
            PingbackManagerLog.v(TAG, "list is empty!!!");
            return;
        }
        Iterator<Long> it = mTargetTimeList.iterator();
        while (it.hasNext()) {
            long l = it.next();
            // The list is ascending, so the loop drops leading entries until the first one later
            // than both now and maxToDelete. Example: [100, 200, 500], now 150, maxToDelete 200
            // removes 100 and 200 and arms 500.
            if (l > System.currentTimeMillis() && l > maxToDelete) {
                disableAlarm(mContext);
                startAlarm(mContext, l);
                PingbackManagerLog.v(TAG, "after reset: ", l);
                break;
            } else {
                it.remove();
            }
        }
        // Every entry was stale or covered, so the alarm is cancelled too.
        if (mTargetTimeList.isEmpty()) {
            disableAlarm(mContext);
            PingbackManagerLog.v(TAG, "list is empty!!!");
        }
    }

    /**
     * 从DB中删除将要发送的pingback，删除失败时将其从待发送列表中移除。
     *
     * @param pendingPingbacks pingback data
     */
    private List<Pingback> deleteAndFilter(List<Pingback> pendingPingbacks) {
        List<Pingback> deleteList = new ArrayList<>();
        for (Pingback p : pendingPingbacks) {//先遍历一遍，找出所有的数据库中的
            // Only entries with an id other than -1 are treated as stored rows; the in-memory
            // pingback from an ADD keeps its place either way.
            if (p.id != -1) {
                deleteList.add(p);
            }
        }
        // If fewer rows were deleted than requested, every stored entry is dropped from this send,
        // even those deleted, while in-memory entries are still sent.
        if (!deleteList.isEmpty() && deletePingbacks(deleteList) != deleteList.size()) {
            //删除数量不一致时，不再发送这些记录
            pendingPingbacks.removeAll(deleteList);
        }
        return pendingPingbacks;
    }

    /**
     * 发送pingback，根据不同的方法走不同的请求
     *
     * @param finalPendingTask
     */
    private void sendPingback(PendingTaskCertainType finalPendingTask) {
        // GET is chosen only for a task built from a single GET pingback; anything else goes to
        // sendPost, which returns at once when no body chunk was built.
        if (finalPendingTask.httpMethod == PendingTaskCertainType.HTTP_GET) {
            sendGet(finalPendingTask);
        } else {
            sendPost(finalPendingTask);
        }
    }

    /**
     * 发送post请求
     *
     * @param finalPendingTask
     */
    private void sendPost(final PendingTaskCertainType finalPendingTask) {
        if (finalPendingTask == null || finalPendingTask.postParams == null || finalPendingTask.postParams.isEmpty()) {
            return;
        }
        // One POST per body chunk; the key also indexes splitPingbackList, so each callback
        // handles exactly the pingbacks in its own body.
        for (final String key : finalPendingTask.postParams.keySet()) {
            // retryOnFail(false) leaves retries to savePingback and dealDelay instead of the
            // network layer.
            Request.Builder builder = new Request.Builder<>()
                    .url(finalPendingTask.url)
                    .retryOnFail(false)
                    .method(Request.Method.POST);
            // Default parameters are added unless the task's flag says otherwise.
            if (!finalPendingTask.addDefaultParams) {
                builder.disableAutoAddParams();
            }
            // The whole chunk goes as one form parameter "msg" holding the JSON array text.
            builder.addParam("msg", finalPendingTask.postParams.get(key));
            builder.build(Object.class)
                    .sendRequest(new ResponseCallback<Object>() {

                        @Override
                        public void onResponse(Object response) {
                            // On success, alarm times covered by this chunk are cleared before its
                            // pingbacks are recycled.
                            if (finalPendingTask.splitPingbackList != null) {
                                List<Pingback> pingbacks = finalPendingTask.splitPingbackList.get(key);
                                findMaxToDelete(pingbacks);
                                for (Pingback pingback : pingbacks) {
                                    pingback.recycle();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkFailure error) {
                            // On failure the chunk goes to savePingback, which retries, stores or
                            // drops each pingback.
                            if (finalPendingTask.splitPingbackList != null) {
                                savePingback(finalPendingTask.splitPingbackList.get(key));
                            }
                        }
                    });
        }
    }

    /**
     * 发送get请求
     *
     * @param finalPendingTask
     */
    private void sendGet(final PendingTaskCertainType finalPendingTask) {
        if (finalPendingTask == null) {
            return;
        }
        Request.Builder builder = new Request.Builder<>()
                .url(finalPendingTask.url)
                .retryOnFail(false);
        if (!finalPendingTask.addDefaultParams) {
            builder.disableAutoAddParams();
        }
        try {
            // Requests to this one URL prefix are made secure and get extra security parameters;
            // an exception while adding them is only printed and the request is still sent.
            if (null != finalPendingTask.url && finalPendingTask.url.startsWith("http://msg.stats.example/v5/alt/act")) {
                builder.secure();
                HashMap<String, String> params =
                        PingbackParamHelper.addNetworkSecurityParams(mContext, finalPendingTask.url);
                if (null != params && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.addParam(entry.getKey(), entry.getValue());
                    }
                }

            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        builder.build(Object.class).sendRequest(new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                PingbackManagerLog.v(TAG, "pingback success>>", finalPendingTask.url);
                if (finalPendingTask.splitPingbackList != null) {
                    // "get" is the key the constructor uses for its single GET pingback.
                    List<Pingback> pingbacks = finalPendingTask.splitPingbackList.get("get");
                    if (pingbacks != null) {
                        for (Pingback pingback : pingbacks) {
                            pingback.recycle();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                if (finalPendingTask.splitPingbackList != null) {
                    List<Pingback> pingbacks = finalPendingTask.splitPingbackList.get("get");
                    if (pingbacks != null) {
                        savePingback(pingbacks);
                    }
                }
            }
        });
    }

    /**
     * 持久化pingback
     *
     * @param pingbacks pingbacks pingback list
     */
    private void savePingback(List<Pingback> pingbacks) {
        // Only guaranteed pingbacks outlive a failure: with needRetry true and retries left they
        // are re-added with a delay, otherwise stored. Non-guaranteed ones, and those with no
        // retries left, go nowhere here.
        if (null != pingbacks) {
            final List<Pingback> dbPingback = new ArrayList<>();
            for (Pingback pingback : pingbacks) {
                if (pingback.isGuaranteed()) {
                    if (PingbackManagerUtils.needRetry(mContext, pingback)) {
                        if (pingback.mRetryCount > 0) {
                            dealDelay(pingback);
                        }
                    } else {
                        dbPingback.add(pingback);
                    }
                }
            }
            // Clears alarm times covered by the failed batch; the re-added and stored pingbacks
            // register their own times when they pass through ADD.
            findMaxToDelete(pingbacks);
            // The storage write runs on the JobUtils thread; each stored pingback is recycled only
            // after the save call returns.
            JobUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!dbPingback.isEmpty()) {
                            for (Pingback pingback : dbPingback) {
                                PingbackManagerLog.d(TAG, "save pingback to db:", pingback.getDefaultUrl());
                            }
                        }
                    } catch (Exception e) {
                        ExceptionUtils.printStackTrace(e);
                    }
                    // Called even when dbPingback is empty; the returned count only feeds the log.
                    int save = saveOrUpdatePingbacks(dbPingback);
                    PingbackManagerLog.d(TAG, "save pingback to db num:", String.valueOf(save));
                    for (Pingback p : dbPingback) {
                        p.recycle();
                    }
                }
            });
        }
    }

    private void dealDelay(Pingback item) {
        do {
            if (item == null) {
                break;
            }
            if (item.mRetryCount > 0) {
                // Backoff grows by 10 seconds per attempt: count 3 waits 10 s, 2 waits 20 s, 1
                // waits 30 s. The count is decremented before the re-add, so a pingback is retried
                // at most 3 times.
                item.setDelayTimeSeconds((3 - item.mRetryCount + 1) * 10L);
                item.mRetryCount--;
                // Re-entering as ADD sends the pingback through the normal policy rules again.
                addPingback(item);
            }
        } while (false);
    }

    /**
     * Request code 0, a fixed action and FLAG_CANCEL_CURRENT mean only one such broadcast is
     * pending, so each call replaces the previous alarm. The extra carries the due time back to
     * the receiver, and the receiver component is enabled only while an alarm is set.
     */
    private static void startAlarm(Context context, long time) {
        if (null != context) {
            try {
                Intent intent = new Intent(context, PingbackReceiver.class);
                intent.setAction(PingbackReceiver.class.getName());
                intent.putExtra("pingback_target_time", time);
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, time, sender);
                ComponentName receiver = new ComponentName(context, PingbackReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (Throwable throwable) {
                // Failures surface only in debug builds; release builds swallow them and leave no
                // alarm set.
                if (PingbackManagerLog.isDebug()) {
                    ExceptionUtils.printStackTrace(throwable);
                    throw throwable;
                }
            }
        }
    }

    /**
     * Builds an intent equal to startAlarm's (same component, action and request code; extras do
     * not affect matching) so cancel hits the armed alarm, then disables the receiver.
     */
    public static void disableAlarm(Context context) {
        PingbackManagerLog.v(TAG, "disableAlarm");
        if (null != context) {
            Intent intent = new Intent(context, PingbackReceiver.class);
            intent.setAction(PingbackReceiver.class.getName());
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            try {
                ComponentName receiver = new ComponentName(context, PingbackReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (NullPointerException npe) {
                ExceptionUtils.printStackTrace(npe);
            }
        }
    }

    @Nullable
    private List<Pingback> getPendingPingbacks(PbTrigger trigger, Pingback pingback, long targetTime) {
        List<Pingback> pendingPingbacks = null;
        // One-minute batching window: delayed pingbacks due up to 60 s after the trigger time are
        // sent together instead of waking again shortly after.
        long batchMaxTime = 60000L;
        PbSendPolicy sendPolicy = PbSendPolicy.IMMEDIATELY;
        switch (trigger) {
            case ADD:
                // Missing pingback or URL leaves the result null, and the caller then does nothing
                // for it.
                if (pingback == null || TextUtils.isEmpty(pingback.getDefaultUrl())) {
                    PingbackManagerLog.d(TAG, "handlePingback: no default url: ", pingback);
                    break;
                }
                sPingbackTracker.onAdd();
                sendPolicy = pingback.mSendPolicy;
                switch (pingback.mSendPolicy) {
                    // Sends the new pingback together with up to the configured limit of stored
                    // IMMEDIATELY pingbacks.
                    case IMMEDIATELY:
                        //查询集合中的立即发送pingback
                        pendingPingbacks = getPendingPingbacksPlusDB(PbSendPolicy.IMMEDIATELY, pingback, targetTime);
                        break;
                    case ACCUMULATE:
                        // +1 counts the pingback being added. Example: limit 10 with 9 stored
                        // gives 10, so the batch is sent; with 8 stored the result stays null and
                        // the pingback is stored.
                        int accumlatedCount = getPingbackCount(pingback.mSendPolicy.ordinal()) + 1;
                        if (accumlatedCount >= PingbackConfiguration.getPingbackLimitNum(mContext)) {
                            pendingPingbacks = getPendingPingbacksPlusDB(pingback.mSendPolicy, pingback, targetTime);
                        }
                        break;
                    case DELAY:
                        // Reaching the limit sends DELAY pingbacks early; the target time becomes
                        // now plus this pingback's delay, so stored ones due by then go too.
                        int delayCount = getPingbackCount(pingback.mSendPolicy.ordinal()) + 1;
                        if (delayCount >= PingbackConfiguration.getPingbackLimitNum(mContext)) {
                            sendPolicy = pingback.mSendPolicy;
                            targetTime = pingback.mDelayTimeMillis + System.currentTimeMillis();
                            pendingPingbacks = getPendingPingbacksPlusDB(pingback.mSendPolicy, pingback, targetTime);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case DELAY_TIME_UP:
                // The window extends the fired alarm's time by batchMaxTime.
                pendingPingbacks = getPendingPingbacksPlusDB(PbSendPolicy.DELAY, null, targetTime + batchMaxTime);
                break;
            case CLIENT_START:
                targetTime = System.currentTimeMillis() + batchMaxTime;
                pendingPingbacks = getPendingPingbacksPlusDB(PbSendPolicy.DELAY, null, targetTime);
                PingbackManagerLog.v(TAG, "Client start:", targetTime);
                break;
            default:
                break;
        }
        if (PingbackManagerLog.isDebug()) {
            sPingbackTracker.onLoadingFromDb(trigger, sendPolicy, pendingPingbacks);
            PingbackManagerLog.v(TAG, "getPendingPingbacks: ", pendingPingbacks);
        }
        // An empty list is reported as null so callers need only one check.
        return pendingPingbacks == null || pendingPingbacks.isEmpty() ? null : pendingPingbacks;
    }

    /**
     * 从内存和DB中获取可以批量发送pingback
     *
     * @return List<Pingback>
     */
    private List<Pingback> getPendingPingbacksPlusDB(PbSendPolicy sendPolicy, @Nullable Pingback pingback, long targetTime) {
        // The passed pingback comes first and its own policy overrides sendPolicy when choosing
        // which stored rows to query.
        List<Pingback> pendingPingbacks = new ArrayList<>();
        int policy = sendPolicy.ordinal();
        if (pingback != null) {
            pendingPingbacks.add(pingback);
            policy = pingback.mSendPolicy.ordinal();
        }
        if (null != mPingbackOperator) {
            // DELAY queries have no count cap and are bounded only by targetTime; other policies
            // are capped at the configured limit.
            if (policy == PbSendPolicy.DELAY.ordinal()) {
                pendingPingbacks.addAll(mPingbackOperator.getPingbacks(policy,
                        Integer.MAX_VALUE, null, targetTime));
            } else {
                pendingPingbacks.addAll(mPingbackOperator.getPingbacks(policy,
                        PingbackConfiguration.getPingbackLimitNum(mContext),
                        null,
                        targetTime));
            }

            PingbackManagerLog.v(TAG, "getPendingPingbacksPlusDB: ", pendingPingbacks);
        }
        return pendingPingbacks;
    }

    /**
     * Returns the number of rows stored; callers compare it with the list size to detect failure.
     */
    private int saveOrUpdatePingbacks(List<Pingback> pingbacks) {
        int result = 0;
        if (null != mPingbackOperator) {
            result = mPingbackOperator.saveOrUpdatePingbacks(pingbacks);
        }
        return result;
    }

    /**
     * Returns the number of rows deleted; deleteAndFilter compares it with the request size.
     */
    private int deletePingbacks(List<Pingback> pingbacks) {
        int result = 0;
        if (null != mPingbackOperator) {
            result = mPingbackOperator.deletePingbacks(pingbacks);
        }
        return result;
    }

    /**
     * Total stored count, only logged at start.
     */
    private int getPingbackCount() {
        return mPingbackOperator == null ? 0 : mPingbackOperator.getPingbackCount();
    }

    /**
     * Count stored for one policy, passed as the enum ordinal.
     */
    private int getPingbackCount(int policy) {
        return mPingbackOperator == null ? 0 : mPingbackOperator.getPingbackCount(policy);
    }

    /**
     * Debug counters for adds, saves, batches and scheduled pingbacks, dumped by a timer every 10
     * seconds once onStart runs.
     */
    private static class PingbackTracker {
        private int mAccumulated;
        private int mAdded;
        private int mProcessed;
        private int mSent;
        private int mScheduled;
        private int mSaves;
        private Timer mMonitorTimer;
        private TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PingbackManagerLog.v(TAG, "monitor status: ", PingbackTracker.this);
            }
        };

        {
            // java.util.Timer starts its thread when constructed, so each tracker owns one timer
            // thread even if onStart never runs.
            mMonitorTimer = new Timer();
        }

        private void onStart(int persisted) {
            PingbackManagerLog.v(TAG, "PingbackTracker starts, Pingback remains in DB: ", persisted);
            // Initial delay 0, then every 10 s; scheduling the same TimerTask a second time makes
            // Timer throw IllegalStateException.
            mMonitorTimer.scheduleAtFixedRate(task, 0, 1000 * 10);
            return;
        }

        private void onAdd() {
            mAdded++;
        }

        private void onProcessed(int processed) {
            mProcessed += processed;
        }

        private void onSended(int sended) {
            mSent += sended;
        }

        private void onSchedule(int scheduled) {
            mScheduled += scheduled;
        }

        private void onSave(int saves) {
            mSaves += saves;
        }

        private void onAccumulate(int accumulated) {
            mAccumulated += accumulated;
        }

        private void onLoadingFromDb(PbTrigger trigger, PbSendPolicy sendPolicy, List<Pingback> pendingPingbacks) {
            StringBuilder sb;
            String idStr;
            // Logs "[EMPTY]" for a null list, otherwise the ids joined with a trailing comma.
            if (pendingPingbacks == null) {
                idStr = "[EMPTY]";
            } else {
                sb = new StringBuilder();
                for (Pingback p : pendingPingbacks) {
                    sb.append(p.id)
                            .append(",");
                }
                idStr = sb.toString();
            }
            PingbackManagerLog.v(TAG, "onLoadingFromDb: Trigger: ", String.valueOf(trigger), ", Policy: ", String.valueOf(sendPolicy), ", ids：", idStr);
        }


        @Override
        public String toString() {
            return "PingbackTracker{" +
                    "mAccumulated=" + mAccumulated +
                    ", mAdded=" + mAdded +
                    ", mProcessed=" + mProcessed +
                    ", mSent=" + mSent +
                    ", mScheduled=" + mScheduled +
                    ", mSaves=" + mSaves +
                    '}';
        }
    }

    /**
     * One outgoing request: a single GET with its query in the URL, or a POST whose body chunks
     * are in postParams. splitPingbackList maps each request key to the pingbacks it carries.
     */
    private static class PendingTaskCertainType {
        private static final int HTTP_GET = 0;
        private static final int HTTP_POST = 1;
        private String url;
        private Map<String, String> postParams;
        private int httpMethod = HTTP_GET;
        private boolean addDefaultParams = true;
        private Map<String, List<Pingback>> splitPingbackList;
        private Context mInnerContext;

        PendingTaskCertainType(List<Pingback> list, Context context) {
            mInnerContext = context;
            // Only a lone GET pingback is sent as GET; a lone POST pingback, or any group, goes
            // through splitPingbacks.
            if (list.size() == 1 && list.get(0).mMethod == PbMethod.GET) {
                Map<String, String> params = list.get(0).getParams(mInnerContext);
                // appendParams takes a LinkedHashMap, so other map types are copied into one.
                if (null != params && !(params instanceof LinkedHashMap)) {
                    params = new LinkedHashMap<>(params);
                }
                url = StringUtils.appendParams(list.get(0).getDefaultUrl(), (LinkedHashMap) params);
                addDefaultParams = list.get(0).isAddDefaultParams();
                splitPingbackList = new HashMap<>();
                splitPingbackList.put("get", list);
            } else {
                splitPingbacks(list);
            }
        }

        /**
         * Packs pingbacks into JSON-array bodies, each estimated at no more than the body size
         * limit. Example with limit 1000 and three entries of 400: "post0" gets entries 0 and 1,
         * entry 2 pushes the size to 1200 and starts "post2".
         */
        private void splitPingbacks(List<Pingback> list) {
            try {
                postParams = new HashMap<>();
                splitPingbackList = new HashMap<>();
                final int size = list.size();
                boolean flag = true;
                int host_size = PingbackConfiguration.getPingbackLimitBodySize(mInnerContext);// http body 大小上限
                int nextStartIndex;
                // Each outer pass starts a new chunk at nextStartIndex, the entry that overflowed
                // the previous chunk; flag stops the loop once the last entry is handled.
                for (int i = 0; i < size && flag; i = nextStartIndex) {
                    JSONArray pingback_JsonArr = new JSONArray();
                    List<Pingback> bodyPingbackDataList = new LinkedList<>();
                    nextStartIndex = 0;
                    int startIndex = i;
                    int body_size = 0;
                    for (; i < size && body_size <= host_size; i++) {
                        Pingback pingback = list.get(i);
                        Map<String, String> params = pingback.getParams(mInnerContext);
                        if (params != null && params.size() > 0) {
                            JSONObject jsonObject = new JSONObject();
                            for (Map.Entry<String, String> e : params.entrySet()) {
                                jsonObject.accumulate(e.getKey(), e.getValue());
                            }
                            // Size estimate is twice the encoded JSON length. Example: a 300-byte
                            // object counts as 600.
                            int jsonObj = jsonObject.toString().getBytes().length * 2;
                            // An entry larger than the whole limit can never fit, so it is skipped
                            // and the next chunk starts after it.
                            if (jsonObj > host_size) {
                                // 单条超过上限，跳过
                                nextStartIndex = i + 1;
                                if (i == size - 1) {
                                    flag = false;
                                }
                                continue;
                            }
                            body_size += jsonObj;
                            // Past the limit the entry is left out; nextStartIndex then points at
                            // it and the inner loop ends, so it opens the next chunk.
                            if (body_size <= host_size) {
                                pingback_JsonArr.put(jsonObject);
                                bodyPingbackDataList.add(pingback);
                                if (i == size - 1) {
                                    flag = false;
                                }
                            }
                            // Entries whose params are null or empty never set nextStartIndex.
                            nextStartIndex = i;
                        }
                        // Ends up holding the flag of the last pingback examined, and that value
                        // applies to every POST chunk of this task.
                        addDefaultParams = pingback.isAddDefaultParams();
                    }
                    // A chunk that ended within the limit means the list ran out, so no further
                    // chunk is needed.
                    if (body_size <= host_size) {
                        flag = false;
                    }
                    if (pingback_JsonArr.length() > 0 && !bodyPingbackDataList.isEmpty()) {
                        // The key "post" + startIndex pairs the JSON body with the pingbacks
                        // it came from, so sendPost's callback can recycle or save exactly that
                        // group.
                        postParams.put("post" + startIndex, pingback_JsonArr.toString());
                        splitPingbackList.put("post" + startIndex, bodyPingbackDataList);
                    }
                }
            } catch (Exception e) {
                // Debug builds rethrow; release builds keep whatever chunks were built before the
                // error.
                if (PingbackManagerLog.isDebug()) {
                    ExceptionUtils.printStackTrace(e);
                    throw new RuntimeException(e);
                }
            }
            // The task becomes a POST to the first pingback's default URL only when at least one
            // chunk was built.
            if (!postParams.isEmpty()) {
                url = list.get(0).getDefaultUrl();
                httpMethod = HTTP_POST;
            }
        }
    }


    /**
     * Groups pingbacks by batch type: NO_BATCH gives one request per pingback, BATCH gives one
     * request for the whole group, and other batch types produce no request.
     */
    private static class PendingTask {
        /**
         * 根据batch type 拆分后的pendingtask列表
         */
        private List<PendingTaskCertainType> pendingTaskCertainTypes;
        private Context mInnerContext;

        PendingTask(List<Pingback> input, Context context) {
            mInnerContext = context;
            List<Pingback> tempList;
            Map<PbBatchSupport, List<Pingback>> map = new ArrayMap<>();
            for (Pingback pingback : input) {
                tempList = map.get(pingback.mBatchType);
                if (tempList == null) {
                    tempList = new ArrayList<>();
                    map.put(pingback.mBatchType, tempList);
                }
                // Pingbacks without a default URL are left out, though their batch type still gets
                // a group, which may stay empty.
                if (!StringUtils.isEmpty(pingback.getDefaultUrl())) {
                    tempList.add(pingback);
                }
            }
            pendingTaskCertainTypes = new ArrayList<>();
            for (Map.Entry<PbBatchSupport, List<Pingback>> entry : map.entrySet()) {
                if (entry.getKey() == PbBatchSupport.NO_BATCH) {
                    for (Pingback pingback : entry.getValue()) {
                        pendingTaskCertainTypes.add(new PendingTaskCertainType(Collections.singletonList(pingback), mInnerContext));
                    }
                } else if (entry.getKey() == PbBatchSupport.BATCH) {
                    pendingTaskCertainTypes.add(new PendingTaskCertainType(entry.getValue(), mInnerContext));
                }
            }
        }
    }
}
