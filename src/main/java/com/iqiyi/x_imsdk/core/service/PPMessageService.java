/*
 * Runs a background Android service that connects the chat client to the IM transport service and
 * relays its events. On creation it registers a broadcast receiver for connectivity changes, binds
 * to IMService, attaches itself as session, message and result listener on the binder, and starts
 * the chat receive thread. Messages, notices, send results and errors arrive through the binder
 * callbacks and go to ChatHandler, to the per-business sessions held by ImManager, or to the
 * logout path, with UI-facing work posted to the main looper. The static instance field is set in
 * onCreate and cleared in onDestroy, so it is non-null only while the service exists.
 */
package com.iqiyi.x_imsdk.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.iqiyi.hcim.core.im.LoginManager;
import com.iqiyi.hcim.core.im.MessageSender;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.service.connection.SessionCallback;
import com.iqiyi.hcim.type.AppType;
import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.chat.ChatHandler;
import com.iqiyi.x_imsdk.core.chat.HeartbeatSender;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.client.service.BaseService;
import com.iqiyi.x_imsdk.core.event.notification.ChatNotifier;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PPMessageService extends Service implements IMBinder.MessageListener, IMBinder.ResultCallback, SessionCallback {

    private static final String TAG = "PPMesageService";
    private ConnectivityManager connectivityManager;
    public static PPMessageService instance;

    /**
     * Binder of the IM service, set from IMService.getBinder() or from the bind callback and
     * cleared on disconnect, so it can be null at any moment.
     */
    private IMBinder imService;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.info(TAG, "[PP][MessageService] OnCreate...");
        instance = this;
        //广播接收处理注册
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.iqiyi.hotchat.user.login");
        intentFilter.addAction("com.iqiyi.hotchat.user.login.timeout");
        intentFilter.addAction("com.iqiyi.hotchat.user.login.incorrect");
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay paired.
        this.registerReceiver(connectionReceiver, intentFilter);

        //网络状态初始化
        ConnectionState.initConnState(AppContext.getContext());

        //IMService服务启动相关
        Intent serviceIntent = new Intent(this, IMService.class);
        // The binder is read synchronously; if it is null here, no listeners are attached now, and
        // the bind callback below attaches them once the service is connected.
        imService = IMService.getBinder();
        if( imService != null) {
            imService.setSessionCallback(this);
            imService.setMessageListener(this);
            imService.setResultCallback(this);
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only an IMBinder is used; any other IBinder is logged and imService keeps its
                // previous value.
                if (service instanceof IMBinder) {
                    imService = (IMBinder) service;
                    imService.setSessionCallback(PPMessageService.this);
                    imService.setMessageListener(PPMessageService.this);
                    imService.setResultCallback(PPMessageService.this);
                    DebugLog.debug(TAG, "[PP][MessageService] onServiceConnected successfully." );
                } else {
                    DebugLog.debug(TAG, "[PP][MessageService] Service is not an IBinder instance." );
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect imService stays null until onServiceConnected runs again, and
                // no listeners are attached in between.
                imService = null;
            }
        };

        // BIND_AUTO_CREATE creates IMService if it is not running yet, and onServiceConnected is
        // delivered later on the main thread.
        bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);

        // The receive thread starts once binding is requested, not once it completes, so it can
        // run before imService is set.
        ChatHandler.startReceiveThread();
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "[PP][MessageService] Destroying PPMessageService now.");
        this.unregisterReceiver(connectionReceiver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // The system passes a null intent when it restarts the service with no pending start;
        // START_REDELIVER_INTENT is returned for that case, while real starts get the platform
        // default from Service.
        if (intent == null) {
            DebugLog.error(TAG, "[PP][MessageService] null intent for service starting" );
            result = START_REDELIVER_INTENT;
        } else {
            DebugLog.debug(TAG, "[PP][MessageService] onStartCommand() isInit: " + ConnectionState.getInstance().isInitState() + " sourceType: 0");
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    //用户状态处理
    public void handleUserConflict(){
        // Reached from onError when the binder reports a ConflictError: logs out with no callback,
        // sets connection state 6000 and then dispatches lifecycle event 1003, in that order.
        DebugLog.debug(TAG, "onUserConflict");
        LoginManager.getInstance().logout(null);
        ConnectionState.getInstance().setConnState(6000);
        ImManager.dispatchLifecycle(1003);
    }

    /**
     * On a connected network the heartbeat starts three seconds later; on a lost or absent network
     * the state becomes 6002 unless ConnectionState is still in its initial state.
     */
    private BroadcastReceiver connectionReceiver  =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(TAG, "Broadcast action = " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                DebugLog.debug(TAG, "[PP][MessageService][Broadcast] 网络状态改变" );
                // The ConnectivityManager is fetched on the first connectivity broadcast and
                // reused for later ones.
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                // getActiveNetworkInfo returns null when no network is active; in that case
                // only the disconnected state update is done.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    DebugLog.debug(TAG, "[PP][MessageService][Broadcast] 网络类型 : " + networkInfo.getTypeName());
                    DebugLog.debug(TAG, "[PP][MessageService][Broadcast] 网络状态 : " + networkInfo.getState());
                    DebugLog.debug(TAG, "[PP][MessageService][Broadcast] 网络名称 : " + networkInfo.getExtraInfo());
                    if (networkInfo.isConnected()) {
                        // Delays the heartbeat start by 3000 ms on the main looper; each connect
                        // broadcast posts its own delayed start, so two quick broadcasts lead to
                        // two calls.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HeartbeatSender.startHeartbeat();
                            }
                        }, TimeUnit.SECONDS.toMillis(3));
                    } else {
                        // The initial state is left as it is, so a disconnect before the first
                        // connection does not change it.
                        if (!ConnectionState.getInstance().isInitState()) {
                            ConnectionState.getInstance().setConnState(6002);
                        }
                    }
                } else if (!ConnectionState.getInstance().isInitState()) {
                    ConnectionState.getInstance().setConnState(6002);
                }
            } else if ("com.iqiyi.hotchat.user.login".equals(intent.getAction())) {
            } else if ("com.iqiyi.hotchat.user.login.timeout".equals(intent.getAction())) {
            } else if ("com.iqiyi.hotchat.user.login.incorrect".equals(intent.getAction())) {
            }
        }
    };

    @Override
    public void onMessageSent(final BaseMessage message) {
        DebugLog.info(TAG, "[PP][MessageService] onMessageSent: " + message.getBody());
        DebugLog.info(TAG, "[PP][MessageService] onMessageSent: " + message.getSendStatus());
        // Only when ChatHandler.updateSendStatus returns true is the status copied into
        // MessageSender and listeners notified; a false result ends the callback after logging.
        if(ChatHandler.updateSendStatus(message)) {
            MessageSender.getInstance().modifySendStatus(message.getMessageId(), message.getSendStatus());
            // Listener notification runs on the main thread after the two status updates above,
            // which happen synchronously on the calling thread.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ChatHandler.notifyMessageSent(message);
                }
            });
        }
    }

    @Override
    public List<BaseMessage> getPendingMessages() {
        return null;
    }

    @Override
    public boolean handleMessage(BaseMessage message) {
        DebugLog.info(TAG, "[PP][MessageService] onMessageReceive: " + message);
        // Every received message goes to ChatHandler.onMessageReceive, and true is returned
        // whatever that call does.
        ChatHandler.onMessageReceive(message);
        return true;
    }

    @Override
    public boolean onCommand(BaseCommand command) {
        // Commands are accepted without any processing.
        return true;
    }

    @Override
    public boolean onNotice(final BaseNotice notice) {
        // The session is looked up by the notice's business value and the notice is dropped when
        // none exists; the filter is read again when the post runs, so a filter removed in between
        // makes it a no-op.
        final BaseService baseService = ImManager.getSession(notice.getBusiness());
        if(baseService!=null){
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(baseService.getNoticeFilter()!=null){
                        baseService.getNoticeFilter().accept(notice);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onError(BaseError error) {
        // Only ConflictError leads to handling; every other error type is ignored here.
        if(error instanceof ConflictError){
            handleUserConflict();
        }
    }

    @Override
    public void onSessionStart() {
        DebugLog.debug(TAG, "[PP][MessageService] onSessionStart");
        // The app type, derived from the configured token through AppType.nameOf, is announced
        // only for a logged-in user, while lifecycle event 1004 is dispatched on every session
        // start.
        if(UserInfoUtils.isLoggedIn()){
            ChatNotifier.notifyAppType(AppType.nameOf(ImManager.getConfig().getToken()));
        }
        ImManager.dispatchLifecycle(1004);
    }

    @Override
    public void onSessionStop() {
        DebugLog.debug(TAG, "[PP][MessageService] onSessionStop");
    }

    @Override
    public void onSessionError(SessionCallback.SessionError error) {
        DebugLog.debug(TAG, "[PP][MessageService] onSessionError");
        // Session errors only dispatch lifecycle event 1005; the error value itself is not
        // inspected.
        ImManager.dispatchLifecycle(1005);
    }
}
