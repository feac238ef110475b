/*
 * Sets up one IM session on the x_imsdk client and bridges its callbacks to the app. init first
 * opens the session and attaches message, session, lifecycle and notice listeners, then
 * initialises the SDK with a ClientConfig whose callback handler is a UserInfoLoader. Received
 * message batches and the connect callback become DataReactEvents on DataEventBus, and the
 * lifecycle callbacks flip the public static connected flag. All state is static and shared
 * process-wide; each init call reassigns imClient.
 */
package com.velreren.papaqi.im;

import android.content.Context;

import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.x_imsdk.core.client.ClientConfig;
import com.iqiyi.x_imsdk.core.client.callback.LifecycleListener;
import com.iqiyi.x_imsdk.core.client.callback.MessageListener;
import com.iqiyi.x_imsdk.core.client.callback.NoticeFilter;
import com.iqiyi.x_imsdk.core.client.callback.SessionListener;
import com.iqiyi.x_imsdk.core.client.service.CommonService;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

import java.util.Arrays;
import java.util.List;

public class ImManager {

    private static final String TAG = ImManager.class.getSimpleName();

    /**
     * Set true by the lifecycle onStop callback and false by onReset; it stays false until the
     * first onStop.
     */
    public static boolean connected = false;

    private static final Long[] reservedIds = new Long[]{990020333L, 990020334L, 990020335L};
    /**
     * Arrays.asList gives a fixed-size view over reservedIds: add or remove throws
     * UnsupportedOperationException, and set writes through to the array.
     */
    public static final List<Long> reservedIdList = Arrays.asList(reservedIds);

    /**
     * Holds the session returned by openSession; null until init has called registerListeners.
     */
    public static CommonService imClient = null;

    public static void init(Context context){
        // Runs before the SDK's own init call, so imClient is assigned and all four listeners are
        // attached before the client is configured.
        registerListeners();
        // The config's user id is ApiUrls.PROTOCOL joined to the API host, and the UserInfoLoader,
        // an ExecutorHolder, is passed as the callback handler.
        com.iqiyi.x_imsdk.core.client.ImManager.init(
                context,
                new ClientConfig()
                        .setAppId("2.3")
                        .setServerUrl(DeviceInfo.getServerUrl())
                        .setToken("miho")
                        .setDeviceId("miho")
                        .setUserId(ApiUrls.PROTOCOL + ApiUrls.getApiHost())
                        .setCallbackHandler(new UserInfoLoader())
        );


    }

    private static void registerListeners(){
        // Every listener below is bound to this one session object.
        imClient = com.iqiyi.x_imsdk.core.client.ImManager.openSession("miho");
        imClient.setMessageListener(new MessageListener<CommonMessageEntity>() {
            @Override
            public void onMessage(CommonMessageEntity msg) {
                AppLogger.logDebug(TAG, "onMessageSent ", msg);
            }

            @Override
            public void onMessages(List<CommonMessageEntity> list) {
                AppLogger.logDebug(TAG, "onMessageReceive ", list);
                // The whole batch becomes the data of a single ppq_on_message_received event.
                DataReactEvent<List<CommonMessageEntity>> event =
                                    new DataReactEvent("ppq_on_message_received");
                event.setData(list);
                DataEventBus.post(event);
            }
        });
        imClient.setSessionListener(new SessionListener<CommonSessionEntity>() {
            @Override
            public void onSessions(List<CommonSessionEntity> list) {
                AppLogger.logDebug(TAG, "onSessionUpdate ", list);
            }
        });
        imClient.setLifecycleListener(new LifecycleListener() {
            @Override
            public void onStart() {
                AppLogger.logDebug(TAG, "onUserConflict");
            }

            @Override
            public void onStop() {
                AppLogger.logDebug(TAG, "onServerConnected");
                // Marks the client connected and broadcasts ppq_on_message_server_connected with
                // no data attached.
                connected = true;
                DataEventBus.post(new DataReactEvent("ppq_on_message_server_connected"));
            }

            @Override
            public void onReset() {
                AppLogger.logDebug(TAG, "onServerDisconnected");
                // Only clears the flag; no event is posted here.
                connected = false;
            }
        });
        imClient.setNoticeFilter(new NoticeFilter() {
            @Override
            public boolean accept(BaseNotice notice) {
                AppLogger.logDebug(TAG, "onNoticeReceive ", notice);
                // Every notice is logged and false is returned for all of them.
                return false;
            }
        });
    }
}
