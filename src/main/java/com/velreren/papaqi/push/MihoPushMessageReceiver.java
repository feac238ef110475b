/*
 * Turns pass-through push messages into system notifications and routes taps on SDK-shown
 * notifications. onMessage parses the payload and returns early if it is empty or lacks ext info.
 * Otherwise it builds a notification whose tap sends the package-scoped NOTIFICATION_CLICK
 * broadcast handled by MihoNotificationClickReceiver. On Android 5.0 and later it loads an
 * optional large image through Fresco and posts the notification only when that load finishes or
 * fails. A static counter gives every posted notification a new id, so earlier ones are not
 * replaced.
 */
package com.velreren.papaqi.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.iqiyi.pushsdk.UniPushMessageReceiver;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.entity.MihoPushData;
import com.velreren.papaqi.http.parser.MihoPushParser;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.router.JumpRouter;

public class MihoPushMessageReceiver extends UniPushMessageReceiver {

    private static final String TAG =  MihoPushMessageReceiver.class.getSimpleName();

    private static final String CHANNEL_NORMAL_PUSH="channel_normal_push";

    /**
     * Process-wide counter that is never reset while the process lives. It is both the
     * PendingIntent request code and the notification id, and it is incremented on every notify
     * call.
     */
    private static int NOTIFICATION_ID=0;

    @Override
    public void onMessage(Context context, String s) {
        AppLogger.logDebug(TAG, "onMessage ", s);
        super.onMessage(context, s);
        showPushMsgNotification(context,s);
    }

    private static void showPushMsgNotification(final Context context, String s) {
        if(!TextUtils.isEmpty(s)){
            // The parsed copy supplies only the title, text, ticker and image; the click intent
            // carries the unparsed string s.
            MihoPushData mihoPushData=new MihoPushParser().parsePush(s);
            if(mihoPushData==null || mihoPushData.getExtInfo()==null){
                return;
            }
            int smallIconRes = R.drawable.ppq_logo;
            boolean isAbove5 = Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP;
            if(isAbove5){
                // From API 21 the small icon uses a dedicated notification drawable instead of the
                // full-colour logo.
                smallIconRes = R.drawable.mipush_small_notification;
            }
            Intent intent = new Intent("com.velreren.papaqi.NOTIFICATION_CLICK");
            // Setting the package keeps the implicit action broadcast inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("jumpData",s);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even if the app
            // is in the stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The request code is the counter's value when the intent is built, so with
            // FLAG_UPDATE_CURRENT each notification gets its own PendingIntent. A reused code
            // would overwrite an earlier notification's jumpData.
            PendingIntent pendingIntent =PendingIntent.getBroadcast(context,NOTIFICATION_ID,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager  notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager!=null) {
                //自适应notification 适配Android 8.0 以上版本 用自己APP的渠道分组
                final NotificationCompat.Builder builder=new NotificationCompat.Builder(context, CHANNEL_NORMAL_PUSH)
                        .setAutoCancel(true)
                        .setContentTitle(mihoPushData.getTitle())
                        .setContentText(mihoPushData.getContent())
                        .setDefaults(Notification.DEFAULT_ALL)//通知发出时声音，震动及Led灯
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(smallIconRes)//必须设置属性，否则崩溃,使用公司 logo
                        .setTicker(mihoPushData.getTitleCf())//通知首次在状态栏上出现时所显示的文字
                        .setWhen(System.currentTimeMillis());

                // Channels exist only from Android 8.0, and posting without a registered channel
                // fails there. Creating a channel whose id already exists does not add a
                // duplicate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_NORMAL_PUSH, "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                    builder.setChannelId(CHANNEL_NORMAL_PUSH);
                }

                if(isAbove5){
                    //异步加载大图，失败时使用默认图标
                    final Resources resources=context.getResources();
                    final Bitmap  defaultLargeBitmapIcon=BitmapFactory.decodeResource(resources, R.drawable.ppq_logo);
                    if(!TextUtils.isEmpty(mihoPushData.getImageUrl())){
                       AppLogger.logDebug(TAG,"getFrescoBitmap ", mihoPushData.getImageUrl());
                        //只支持5.0 以上手机
                        FrescoLoader.preloadImage(mihoPushData.getImageUrl(), new FrescoLoader.PreloadCallback() {
                            @Override
                            public void onSuccess(Bitmap bitmap, String url) {
                                AppLogger.logDebug(TAG, "getFrescoBitmap success");
                                builder.setLargeIcon(bitmap);
                                notificationManager.notify(NOTIFICATION_ID++,builder.build());
                            }

                            @Override
                            public void onFailure(int i) {
                                AppLogger.logDebug(TAG, "getFrescoBitmap fail");
                                builder.setLargeIcon(defaultLargeBitmapIcon);
                                notificationManager.notify(NOTIFICATION_ID++,builder.build());
                            }
                        });
                    }else{
                        builder.setLargeIcon(defaultLargeBitmapIcon);
                        notificationManager.notify(NOTIFICATION_ID++,builder.build());
                    }
                }else{
                    notificationManager.notify(NOTIFICATION_ID++,builder.build());
                }
            }
        }
    }

    @Override
    public void onNotificationArrived(Context context, String s, String s1) {
        AppLogger.logDebug(TAG, "onNotificationArrived ", s);
        super.onNotificationArrived(context, s, s1);
    }

    @Override
    public void onNotificationClicked(Context context, String s) {
        AppLogger.logDebug(TAG, "onNotificationClicked ", s);
        super.onNotificationClicked(context, s);
        if(!TextUtils.isEmpty(s)){
            // Same flow as MihoNotificationClickReceiver: bring up home with NEW_TASK if
            // initialized, then always route the payload.
            if (PPQApplication.initialized) {
                Intent intent = new Intent(context, PPQHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            new JumpRouter().route(context,s);
        }


    }

}
