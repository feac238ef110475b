/*
 * Tracks the device's network type and tells registered callbacks when it changes. One
 * process-wide instance registers for connectivity broadcasts. Each broadcast reads the current
 * type and posts it as message 0 to a main-looper handler. The handler stores the type and
 * notifies every callback only when it differs from the stored one. Callbacks flagged
 * mNeedRetrieveBySelf also keep a 60-second poll (message 1) alive, which re-reads the type
 * itself; their hash-code keys are held in a separate set that decides whether the poll runs.
 */
package org.velreren.basecore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.network.DetailedNetworkChangeCallback;
import org.velreren.basecore.network.NetworkChangeCallback;

/**
 * 网络状态广播接收器
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    private static volatile NetworkChangeReceiver instance = null;

    /**
     * Always an application context (set in getInstance and again in each onReceive), so holding
     * it does not pin an Activity.
     */
    private Context mContext;
    private NetworkType mNetworkType = null;
    private Map<String, NetworkChangeCallback> mCallbacks = new ConcurrentHashMap<>();

    /**
     * 需要自己主动获取网络状态的回调的key
     */
    private CopyOnWriteArraySet<String> mSelfRetrieveKeys = new CopyOnWriteArraySet<>();

    /**
     * Runs on the main looper, so type updates and callback delivery happen on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 0:
                    // A broadcast also restarts the poll, so the next self-check comes a full 60
                    // seconds after the latest broadcast.
                    updateNetworkType((NetworkType) msg.obj);
                    if (hasSelfRetrieveCallbacks())
                    {
                        cancelDelayedCheck(this);
                        scheduleDelayedCheck(this);
                    }
                    break;
                case 1:
                    // Message 1 is the poll. It skips a null result and queues the next poll, so
                    // checks repeat every 60 seconds until the last flagged callback is
                    // unregistered.
                    NetworkType newNetType = NetworkUtils.getCurrentNetworkType(mContext);
                    if (newNetType != null)
                        updateNetworkType(newNetType);

                    if (hasSelfRetrieveCallbacks())
                    {
                        cancelDelayedCheck(this);
                        scheduleDelayedCheck(this);
                    }
                    break;
            }
        }
    };

    private NetworkChangeReceiver(){}

    /**
     * 获取单例，首次调用时注册网络广播
     *
     * @param context 注意过程内调用{@link Context#getApplicationContext()}，保证__不会导致内存泄露__
     */
    public static NetworkChangeReceiver getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (NetworkChangeReceiver.class)
            {
                if (instance == null)
                {
                    instance = new NetworkChangeReceiver();
                    // Seeds mNetworkType so the first broadcast is compared against a real value
                    // rather than stored silently as the first known type.
                    instance.mContext = context.getApplicationContext();
                    instance.registerNetworkReceiver(instance.mContext);
                    instance.mNetworkType = NetworkUtils.getNetworkType(instance.mContext);
                }
            }
        }

        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = StringUtils.toStr((Object) intent.getAction(), "");
        mContext = context.getApplicationContext();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            // Dropping a queued but unhandled result means a burst of broadcasts applies only the
            // newest type.
            mHandler.removeMessages(0);
            NetworkType newNetType = NetworkUtils.getCurrentNetworkType(context);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = newNetType;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 60秒后主动检查一次网络状态
     */
    private void scheduleDelayedCheck(@NonNull Handler target)
    {
        Message msg = Message.obtain();
        msg.what = 1;
        target.sendMessageDelayed(msg, 60 * 1000);
    }

    private void cancelDelayedCheck(@NonNull Handler target)
    {
        target.removeMessages(1);
    }

    private boolean hasSelfRetrieveCallbacks()
    {
        return mSelfRetrieveKeys.size() > 0;
    }

    private void updateNetworkType(NetworkType newNetType)
    {
        // 通知各个监听网络变化的类更新状态

        if (mNetworkType == null)
        {
            // The first known type is only stored. Callbacks hear nothing until a later type
            // differs from it.
            mNetworkType = newNetType;
        } else
        {
            if (mNetworkType.compareTo(newNetType) != 0)
            {
                mNetworkType = newNetType;
                for (Map.Entry<String, NetworkChangeCallback> entry : mCallbacks.entrySet())
                {
                    if (entry.getValue() != null)
                        notifyCallback(newNetType, entry.getValue());
                }
            }
        }
    }

    /**
     * 不在主线程时把回调转到主线程执行
     *
     * @return 已转到主线程或callback为空时返回true，需要在当前线程直接回调时返回false
     */
    private boolean dispatchOnMainThread(final NetworkType networkType, final NetworkChangeCallback callback)
    {
        // Returns false only for a non-null callback when already on the main thread, which tells
        // the caller to deliver inline. Off the main thread, the runnable re-enters notifyCallback
        // on the main thread.
        if (callback != null)
        {
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyCallback(networkType, callback);
                    }
                });
                return true;
            }
            return false;
        }
        return true;
    }

    private void notifyCallback(NetworkType networkType, NetworkChangeCallback callback)
    {
        if (!dispatchOnMainThread(networkType, callback))
        {
            // Detailed callbacks get the full event set. Plain ones only learn whether the type is
            // anything but OFF.
            if (callback instanceof DetailedNetworkChangeCallback)
            {
                notifyDetailedCallback(networkType, (DetailedNetworkChangeCallback) callback);
            } else
            {
                callback.onNetworkChange(NetworkType.OFF != networkType);
            }
        }
    }

    private void notifyDetailedCallback(NetworkType networkType, DetailedNetworkChangeCallback callback)
    {
        if (!dispatchOnMainThread(networkType, callback))
        {
            // One type can fire several events in this fixed order. For MOBILE_3G:
            // onNetworkChange(true), onNetworkChange(MOBILE_3G), the 2G/3G/4G event, the 3G event,
            // onChangeToConnected, then onChangeToNotWIFI. OTHER gets onChangeToNotWIFI but not
            // onChangeToConnected.
            callback.onNetworkChange(NetworkType.OFF != networkType);
            callback.onNetworkChange(networkType);
            if (NetworkType.WIFI == networkType)
                callback.onChangeToWIFI(networkType);
            if (NetworkType.OFF == networkType)
                callback.onChangeToOff(networkType);
            if (NetworkType.MOBILE_2G == networkType || NetworkType.MOBILE_3G == networkType || NetworkType.MOBILE_4G == networkType)
                callback.onChangeToMobile2GAnd3GAnd4G(networkType);
            if (NetworkType.MOBILE_2G == networkType)
                callback.onChangeToMobile2G(networkType);
            if (NetworkType.MOBILE_3G == networkType)
                callback.onChangeToMobile3G(networkType);
            if (NetworkType.MOBILE_4G == networkType)
                callback.onChangeToMobile4G(networkType);
            if (NetworkType.OFF != networkType && NetworkType.OTHER != networkType)
                callback.onChangeToConnected(networkType);
            if (NetworkType.OFF != networkType && NetworkType.WIFI != networkType)
                callback.onChangeToNotWIFI(networkType);
        }
    }

    /**
     * 注册网络变化监听回调
     */
    public void registerCallback(NetworkChangeCallback listener)
    {
        if (listener != null)
        {
            // Keyed by hash code, so the same instance registers only once, but a different
            // listener with an equal hash code replaces the earlier entry.
            String hashCode = String.valueOf(listener.hashCode());
            if (mCallbacks.get(hashCode) == listener)
            {
                DebugLog.v(TAG, "该callback已经注册网络变化监听");
            } else
            {
                mCallbacks.put(hashCode, listener);
                if (listener instanceof DetailedNetworkChangeCallback
                        && ((DetailedNetworkChangeCallback) listener).mNeedRetrieveBySelf)
                {
                    mSelfRetrieveKeys.add(hashCode);
                }
                // Starts the poll only when none is pending, so all flagged callbacks share one
                // timer.
                if (hasSelfRetrieveCallbacks() && !mHandler.hasMessages(1))
                {
                    scheduleDelayedCheck(mHandler);
                }
            }
        }
    }

    private void registerNetworkReceiver(Context context)
    {
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }
        catch (Exception e)
        {
            // A registration failure is only logged. The instance then gets no broadcasts, and
            // only the poll can still update the type.
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 取消网络状态检测监听回调注册
     */
    public void unregisterCallback(NetworkChangeCallback listener)
    {
        if (listener != null)
        {
            String hashCode = String.valueOf(listener.hashCode());
            if (mCallbacks.containsKey(hashCode))
            {
                mCallbacks.remove(hashCode);
                if (listener instanceof DetailedNetworkChangeCallback)
                {
                    if (((DetailedNetworkChangeCallback) listener).mNeedRetrieveBySelf)
                    {
                        mSelfRetrieveKeys.remove(hashCode);
                        // The poll stops only when the last flagged key is removed. Unregistering
                        // a plain callback never touches it.
                        if (!hasSelfRetrieveCallbacks())
                        {
                            cancelDelayedCheck(mHandler);
                        }
                    }
                }
            }
        }
    }
}
