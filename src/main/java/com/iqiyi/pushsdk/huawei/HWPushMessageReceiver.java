/*
 * Bridges Huawei push agent callbacks into the app. A received token is percent-encoded and
 * uploaded through DeviceTokenUploader. Pass-through message bytes are decoded as UTF-8 and
 * rebroadcast. handleExtraMessage turns a JSON array of notification extras into a click
 * broadcast. Both broadcast helpers put the text in the "msg" extra, tag it with type "3" and
 * limit delivery to the app's own package, so whatever handles these actions must live in the same
 * app.
 */
package com.iqiyi.pushsdk.huawei;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.iqiyi.pushsdk.StringUtils;
import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.device.DeviceTokenUploader;

import org.json.JSONArray;
import org.json.JSONException;

public class HWPushMessageReceiver extends PushEventReceiver {

    @Override public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Logger.debug("HwPushMessageReceiver", "onToken: 获取token和belongId成功，token = ", token,
            ",belongId = ", belongId);
        // The upload runs before the empty check, so an empty token is still sent and the check
        // below only logs it.
        DeviceTokenUploader.uploadDeviceToken(context, "huaweiPushUserID",
            Uri.encode(token), false);
        if (token.isEmpty()) {
            Logger.debug("HwPushMessageReceiver", "onToken failed, can't get valid token");
        }
    }

    @Override public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // flag is never set to true, so every path returns false, including a decode failure
        // caught below.
        boolean flag = false;
        try {
            String content =
                new String(msg, "UTF-8");
            Logger.debug("HwPushMessageReceiver", "onPushMsg 收到一条Push消息： ", content);
            if (StringUtils.isEmpty(content)) {
                Logger.debug("HwPushMessageReceiver", "onPushMsg content is empty");
                return flag;
            } else {
                Logger.debug("HwPushMessageReceiver", "send msg to unireceiver!");
                sendPushMsg(context, content);
                return flag;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    // Returns the "content" of the last element of the JSON array
    private static String parseContent(String json) {
        // Malformed JSON, a non-array string or a non-object element makes the parse throw, and
        // the catch keeps whatever the last element reached produced, or "" if none was reached.
        // For example, [{"content":"a"},{"content":null}] gives "", and [{"content":"a"},5] gives
        // "a".
        String content = "";
        try {
            JSONArray array = new JSONArray(json);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    if (array.getJSONObject(i).isNull("content")) {
                        content = "";
                    } else {
                        content = array.getJSONObject(i).optString("content");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static void handleExtraMessage(Context context, String data) {
        final String msg = parseContent(data);

        Logger.debug("HwPushMessageReceiver", "收到通知附加消息： ", msg);

        // An empty result from parseContent is still broadcast, whereas onPushMsg drops empty
        // content.
        sendNotificationMsgClick(context, msg);
    }

    @Override public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Logger.debug("HwPushMessageReceiver", "onEvent is ", event, ", extras = ", extras);
        // After logging, the event is handed to the base class so its own handling still runs.
        super.onEvent(context, event, extras);
    }

    public static void sendPushMsg(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", msg);
        intent.putExtra("type", "3");
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendNotificationMsgClick(Context context, String msg) {
        Logger.debug("HwPushMessageReceiver", "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", "3");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
