package com.iqiyi.impushservice.receiver;

import android.content.BroadcastReceiver;

/**
 * 接收推送消息的广播接收器
 */
public abstract class PushMessageReceiver extends BroadcastReceiver{

}
