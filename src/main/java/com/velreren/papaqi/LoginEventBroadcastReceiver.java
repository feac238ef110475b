/*
 * Turns login broadcasts into feed publish task changes: a logged-in event reloads the video feed
 * publish tasks, and a logged-out event clears them.
 */
package com.velreren.papaqi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velreren.papaqi.feedpublish.VideoFeedPublishManager;
import com.velreren.papaqi.utils.AppLogger;

/**
 * 描述： 监听登录事件的广播接收器
 */
public class LoginEventBroadcastReceiver extends BroadcastReceiver {

  public static final String TAG = LoginEventBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or any other action is ignored, so only the login action does anything.
    if (intent == null || !"login_event_broadcast_action".equals(intent.getAction())) {
      return;
    }

    // A missing extra reads as false, so such a broadcast clears the tasks.
    boolean isLoggedIn = intent.getBooleanExtra("login_event_key", false);
    AppLogger.logDebug(TAG, "receive login event" + isLoggedIn);
    if (isLoggedIn) {
      VideoFeedPublishManager.loadTasks();
    } else {
      VideoFeedPublishManager.clearTasks();
    }
  }
}
