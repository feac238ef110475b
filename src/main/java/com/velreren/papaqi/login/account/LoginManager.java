/*
 * Starts the phone account screen for login and listens to PassportManager state callbacks to pass
 * the result on through the app. On a success state it stores the login time, starts ImManager
 * logging with the user id, session id and token from LoginUserInfo, sends a local broadcast,
 * requests config, reports a pingback and posts a DataEventBus event. On a failed state it stops
 * ImManager logging and posts events that clear old feeds and signal logout. The caller's
 * LoginCallback sits in one static field, so each login call replaces the previous listener, and
 * it hears the result through notifyLoginState.
 */
package com.velreren.papaqi.login.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.StateCallback;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.http.api.ConfigApi;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.login.LoginUserInfo;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

public class LoginManager {
    public static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Only a success records the login time and starts ImManager logging. The stored callback is
     * told the result either way; before any login call the callback is still null and nothing is
     * told.
     */
    public static void notifyLoginState(boolean success) {
        if (success) {
            AppPrefs.setLoginTime(PPQApplication.getInstance(), System.currentTimeMillis());
            AppLogger.logDebug(TAG, "IMSDK.login ", LoginUserInfo.getUserId(),
                    ", ", LoginUserInfo.getToken());
            ImManager.startLogging(LoginUserInfo.getUserId(),
                    LoginUserInfo.getSessionId(),
                    LoginUserInfo.getToken());
        }
        if (callback != null) {
            callback.onLoginResult(success);
        }
    }

    /**
     * Shared by login and notifyLoginState. Every login call overwrites it and nothing here clears
     * it, so the most recent caller receives every later result.
     */
    private static LoginCallback callback;

    public static void login(final Context context, LoginCallback cb) {
        callback = cb;
        Intent intent = new Intent(context, PhoneAccountActivity.class);
        intent.putExtra("actionid", 17);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK or Android throws. An Activity context starts the screen in
        // its own task without the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        PassportManager.registerStateCallback(new StateCallback() {
            @Override
            public void onStarted() {
                sendLoginEventBroadcast(true);
                // notifyLoginState(true) runs inside this callback, so ImManager logging starts
                // with the LoginUserInfo values as they stand when this state arrives.
                notifyLoginState(true);
                AppLogger.logDebug(TAG, "login success");
                ConfigApi.fetchConfig(context, new ResponseCallback<ResponseEntity>() {
                    @Override
                    public void onResponse(ResponseEntity response) {

                    }

                    @Override
                    public void onErrorResponse(NetworkFailure error) {

                    }
                });
                PingbackV5Sender.getInstance().newBuilder("bsc")
                        .setType(StatisticsConstants.CHANNEL_A)
                        .setContentType("login")
                        .report();
                AppLogger.logDebug(TAG, "PPQPingback LOGIN");
                DataEventBus.post(new DataReactEvent<>("ppq_login_success"));
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onFailed() {
                // This path never calls notifyLoginState, so the caller's LoginCallback is not
                // invoked on failure; only the broadcast and the DataEventBus events carry it.
                sendLoginEventBroadcast(false);
                AppLogger.logDebug(TAG, "IMSDK.logout");
                ImManager.stopLogging();
                DataEventBus.post(new DataReactEvent<>("clear_old_follow_feeds"));
                DataEventBus.post(new DataReactEvent<>("clear_old_recommend_feeds"));
                DataEventBus.post(new DataReactEvent<>("ppq_logout"));
            }
        });
    }

    /**
     * Receivers of the local action "login_event_broadcast_action" read the boolean extra
     * "login_event_key": true after a success state and false after a failure.
     * LocalBroadcastManager delivers only within this app's process.
     */
    public static void sendLoginEventBroadcast(boolean succeed) {
        AppLogger.logDebug(TAG, "sendLogoutBroadcast " + succeed);
        Intent logoutIntent = new Intent("login_event_broadcast_action");
        logoutIntent.putExtra("login_event_key", succeed);
        LocalBroadcastManager.getInstance(PPQApplication.getInstance()).sendBroadcast(logoutIntent);
    }

    /**
     * Receives the login outcome through notifyLoginState, on the thread that calls it.
     */
    public interface LoginCallback {
        void onLoginResult(boolean success);
    }
}
