/*
 * Runs as an Android service that connects the connection layer to the client callbacks held in
 * one static IMBinder. Once a connector key is stored and the service is not yet launched, a start
 * request queues initialize on a single-thread executor. That step sets up the connector,
 * registers a screen-off and connectivity receiver, and registers this service as listener with
 * the sender, the receiver, the connection state and the connection manager. In keep-alive mode it
 * also connects in the background. After that, each message, command, notice, error, socket or
 * login event arrives in one of the listener methods here and is forwarded to the matching binder
 * callback or to the push callback.
 */
package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.connector.ConnectionManager.ConnectionCallback;
import com.iqiyi.hcim.connector.ConnectionManager.ConnectionMessageListener;
import com.iqiyi.hcim.core.im.HCReceiver;
import com.iqiyi.hcim.core.im.HeartbeatScheduler;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.core.im.MessageSender;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.log.HeartbeatState;
import com.iqiyi.hcim.log.PingbackStore;
import com.iqiyi.hcim.service.IMBinder.MessageListener;
import com.iqiyi.hcim.service.IMBinder.ResultCallback;
import com.iqiyi.hcim.service.PushManager.PushCallback;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.service.connection.SessionCallback;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMService extends Service implements ConnectionCallback, ConnectionMessageListener, HCReceiver.ReceiveListener, MessageSender.SendListener, ConnectionState.ConnectionStateListener {

    /**
     * Single thread, so queued initialization tasks run one at a time and the launched check
     * inside each sees the result of any earlier run.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so getBinder hands out the same instance before any bind happens, and callbacks set
     * on it are shared by every instance of this service.
     */
    private static IMBinder binder = new IMBinder();
    /**
     * Set only after initialize has returned on the executor thread, but read both there and on
     * the thread calling onStartCommand.
     */
    private boolean launched;

    public static IMBinder getBinder() {
        return binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Logger.debug("IMService onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("IMService onStartCommand.");
        // Without a stored connector key the connector cannot be set up, so the start is accepted
        // but nothing is initialized; a later start after the key is stored does the work.
        if (TextUtils.isEmpty(AccountStore.getConnectorKey(IMService.this))) {
            Logger.debug("IMService onStartCommand, connector has not been initialized yet.");
            return super.onStartCommand(intent, flags, startId);
        }

        // Fast path for repeated starts once launched. A start that arrives while initialization
        // is still queued passes this check and is stopped by the second check inside the task.
        if (launched) {
            Logger.debug("IMService onStartCommand, is launched.");
            return super.onStartCommand(intent, flags, startId);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Rechecked here because several tasks can be queued before the first one sets
                // launched. The single-thread executor runs them in order, and initialize catches
                // everything itself, so only the first task initializes.
                if (!launched) {
                    IMService.this.initialize();// register broadcast/connector init
                    launched = true;
                    Logger.debug("IMService onStartCommand, init done.");
                }
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterImReceiver();

        super.onDestroy();
    }

    /**
     * Order matters: the connector is set up before anything uses it, and all listeners, including
     * this service on the connection manager, are in place before connectServerInBackground starts
     * connecting, so the first socket and login events reach this service. One try covers every
     * step, so an exception skips the remaining steps, yet the caller still marks the service
     * launched afterwards.
     */
    private void initialize() {
        try {
            initConnector();
            registerImReceiver();
            MessageSender.INSTANCE.build(this);
            HCReceiver.INSTANCE.build(this);
            ConnectionState.INSTANCE.setConnStateListener(this);
            setupPushCallback();
            setConnectorListeners(this, this);
            connectServerInBackground();
            HeartbeatScheduler.INSTANCE.startPingTask();
        } catch (Throwable e) {
            Logger.exception(e);
        }
    }

    /**
     * Runs only when the SDK reports it is not initialized and fillStoreConfig succeeds; otherwise
     * the connector is not touched here. Connection state and connection manager both get the
     * application context, not the service.
     */
    private void initConnector() {
        if (!ImSdk.INSTANCE.hasInit() && ImSdk.INSTANCE.fillStoreConfig(this)) {
            Logger.debug("IMService fillStoreConfig, fill successful, init connector...");
            LoginConfig config = ImSdk.INSTANCE.getConfig();
            ConnectionState.initConnState(getApplicationContext());
            ConnectionManager.INSTANCE.init(getApplicationContext(),
                    config.getServiceName(),
                    config.isDebuggerEnable());
        }
    }

    private ImReceiver imReceiver;

    /**
     * Listens for screen-off and connectivity broadcasts for as long as the service lives; a
     * registration failure is logged and initialization continues with the next step.
     */
    private void registerImReceiver() {
        imReceiver = new ImReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            registerReceiver(imReceiver, f);
        } catch (Throwable e) {
            Logger.exception("IMService registerImReceiver", e);
        }
    }

    /**
     * Runs even if initialization never registered a receiver; any exception from unregistering is
     * caught and logged, so onDestroy still reaches super.onDestroy.
     */
    private void unregisterImReceiver() {
        try {
            unregisterReceiver(imReceiver);
        } catch (Throwable e) {
            Logger.exception("IMService unregisterImReceiver", e);
        }
    }

    /**
     * Dispatches by action to the screen-off and connectivity handlers; the filter only admits
     * those two actions.
     */
    class ImReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    onScreenOff();
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    handleConnectivityChange(context);
                    break;

            }

        }

    }

    private void onScreenOff() {
        HeartbeatState.onScreenOff();
    }

    /**
     * Called when a sent message changes status and forwarded to the client's onMessageSent. An
     * exception thrown by the client is printed, not passed back to the sender.
     */
    @Override
    public void onStatusChanged(BaseMessage message) {
        try {
            MessageListener messageListener = binder.getMessageListener();
            if (messageListener != null) {
                messageListener.onMessageSent(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the sender the client's list of messages still waiting to go out. With no listener, or
     * if the client throws, an empty list is returned instead of null.
     */
    @Override
    public List<BaseMessage> getPendingMessages() {
        try {
            MessageListener messageListener = binder.getMessageListener();
            if (messageListener != null) {
                return messageListener.getPendingMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private void onNetworkDisconnected() {
        HeartbeatState.onNetworkDisconnected();
        ConnectionState.INSTANCE.onNetworkDisconnected();
    }

    /**
     * Like BroadcastCenter, it treats a missing active network as a disconnect. On a connected
     * network, however, it only triggers a heartbeat on a child thread and uploads stored
     * pingbacks, without resetting the login repeat count.
     */
    private void handleConnectivityChange(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info == null) {
                Logger.debug("BroadcastCenter onConnectivityChanged, info == null.");
                onNetworkDisconnected();
                return;
            }

            Logger.debug("BroadcastCenter onConnectivityChanged, info: " + info);
            if (info.isConnected()) {
                HeartbeatScheduler.INSTANCE.sendOnChildThread();
                PingbackStore.instance.upload();
            } else {
                onNetworkDisconnected();
            }

        } catch (Exception e) {
            Logger.error("BroadcastCenter onConnectivityChanged, " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * The push callback is looked up only in keep-alive mode; otherwise it stays as previously
     * set, possibly null, and push events are dropped.
     */
    private void setupPushCallback() {
        if (ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive()) {
            PushManager.INSTANCE.setPushCallback();
        }
    }

    private void setConnectorListeners(ConnectionCallback connectionCallback, ConnectionMessageListener connectionMessageListener) {
        ConnectionManager.INSTANCE.setConnectorCallback(connectionCallback);
        ConnectionManager.INSTANCE.setConnectorMessageListener(connectionMessageListener);
    }

    /**
     * Connecting runs on its own pool thread, so the executor thread running initialize does not
     * wait for the socket, and startPingTask is called without waiting for the connection. The
     * connect time is recorded only after connectSocket returns.
     */
    private void connectServerInBackground() {
        if (ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive()) {
            try {
                ExecutorService es = Executors.newCachedThreadPool();
                es.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("IMService connectServer on background");
                        ConnectionManager.INSTANCE.connectSocket();
                        TimeUtil.recordConnectTime(IMService.this);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Incoming messages go to the client's handleMessage, and its boolean is returned to the
     * caller. The method returns false when there is no listener or the listener throws.
     */
    @Override
    public boolean onMessage(BaseMessage message) {
        try {
            MessageListener messageListener = binder.getMessageListener();
            if (messageListener != null) {
                return messageListener.handleMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same forwarding as onMessage but through the result callback, so false can mean no callback
     * or an exception as well as a false answer; onNotice below works the same way.
     */
    @Override
    public boolean onCommand(BaseCommand cmd) {
        try {
            ResultCallback resultCallback = binder.getResultCallback();
            if (resultCallback != null) {
                return resultCallback.onCommand(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onNotice(BaseNotice notice) {
        try {
            ResultCallback resultCallback = binder.getResultCallback();
            if (resultCallback != null) {
                return resultCallback.onNotice(notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Errors have no return value, so with no result callback they are silently dropped.
     */
    @Override
    public void onError(BaseError error) {
        try {
            ResultCallback resultCallback = binder.getResultCallback();
            if (resultCallback != null) {
                resultCallback.onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAck(String id) {
        Logger.debug("IMService, onMessageACKReceive: " + id);
    }

    /**
     * The payload is logged in full as a decimal byte list, for example [1, -2]. It is then handed
     * to the push callback if one was loaded.
     */
    @Override
    public void onPushMessage(byte[] data) {
        try {
            Logger.debug("IMService, onPushMessageReceived: " + Arrays.toString(data));
            PushCallback pushCallback = PushManager.INSTANCE.getPushCallback();
            if (pushCallback != null) {
                Logger.debug("IMService, onPushMessageReceived, push callback.");
                pushCallback.onPushMessage(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the push callback the socket is up, passing the application context rather than the
     * service.
     */
    @Override
    public void onSocketConnected() {
        try {
            Logger.debug("IMService, onSocketConnected.");
            PushCallback pushCallback = PushManager.INSTANCE.getPushCallback();
            if (pushCallback != null) {
                Logger.debug("IMService, onSocketConnected, push callback.");
                pushCallback.onConnected(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketClosed() {
        Logger.debug("IMService, onSocketClosed.");
    }

    @Override
    public void onSocketClosedOnError(Throwable throwable) {
        Logger.debug("IMService, onSocketClosedOnError: " + throwable.getMessage());
        Logger.exception(throwable);

        // Connection state learns of the failure before the client does. The client then receives
        // the OTHER error type carrying the throwable's message, which may be null.
        ConnectionState.INSTANCE.onSocketClosedOnError();

        try {
            SessionCallback callback = binder.getSessionCallback();
            if (callback != null) {
                Logger.debug("IMService, onSocketClosedOnError, onSessionError.");
                callback.onSessionError(SessionCallback.ErrorType.OTHER.setMessage(throwable.getMessage()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login success, login rejection and logout map to onSessionStart, onSessionError with
     * AUTH_FAILED, and onSessionStop in the three methods here. Each of them does nothing when no
     * session callback is set.
     */
    @Override
    public void onLoginSuccess() {
        try {
            Logger.debug("IMService, onLoginSuccess.");
            SessionCallback callback = binder.getSessionCallback();
            if (callback != null) {
                Logger.debug("IMService, onLoginSuccess, onSessionStart.");
                callback.onSessionStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginIncorrect() {
        try {
            Logger.debug("IMService, onLoginIncorrect.");
            SessionCallback callback = binder.getSessionCallback();
            if (callback != null) {
                Logger.debug("IMService, onLoginIncorrect, onSessionError.");
                callback.onSessionError(SessionCallback.ErrorType.AUTH_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogout() {
        try {
            Logger.debug("IMService, onLogout.");
            SessionCallback callback = binder.getSessionCallback();
            if (callback != null) {
                Logger.debug("IMService, onLogout, onSessionStop.");
                callback.onSessionStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
