/*
 * Translates Xiaomi push callbacks into in-app broadcasts and uploads the registration id.
 * Pass-through messages, notification arrivals and notification clicks each go through
 * preParseMiPushMessage. Only content that is not blank is rebroadcast, with the "msg" extra, type
 * "2" and a separate action for each event, limited to the app's package. onCommandResult logs the
 * outcome of each command, and a successful "register" is the only outcome with a side effect: it
 * uploads the first command argument under "xiaoMiPushUserID". The remaining callbacks only log.
 */
package com.iqiyi.pushsdk.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.pushsdk.StringUtils;
import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.device.DeviceTokenUploader;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "XiaoMiPushMessageReceive";

    /**
     * The trim is used only to test for blankness. A message with visible text is returned
     * untrimmed, and whitespace-only content becomes "", which every caller treats as nothing to
     * send. getContent must not return null, since trim is called on it directly.
     */
    private String preParseMiPushMessage(Context ctx, MiPushMessage msg) {
        String message = msg.getContent().trim();
        if (!StringUtils.isEmpty(message)) {
            return msg.getContent();
        } else {
            return "";
        }
    }

    @Override public void onReceivePassThroughMessage(Context context, MiPushMessage msg) {
        Logger.debug(TAG, "onReceivePassThroughMessage is called. ", msg.toString());
        String content = preParseMiPushMessage(context, msg);
        if (StringUtils.isEmpty(content)) {
            Logger.debug(TAG, "onReceivePassThroughMessage content is empty");
        } else {
            // Pass-through payloads use the plain PUSH_MSG action, the same one the Huawei
            // receiver uses for its pass-through messages.
            sendPushMsg(context, content);
        }

    }

    @Override public void onNotificationMessageClicked(Context context, MiPushMessage msg) {
        Logger.debug(TAG, "onNotificationMessageClicked is called. " + msg
            .toString());

        String content = preParseMiPushMessage(context, msg);
        if (StringUtils.isEmpty(content)) {
            Logger.debug(TAG, "onNotificationMessageClicked content is empty");
        } else {
            sendNotificationMsgClick(context, content);
        }

    }

    @Override public void onNotificationMessageArrived(Context context, MiPushMessage msg) {
        Logger.debug(TAG, "onNotificationMessageArrived is called. " + msg
            .toString());

        String content = preParseMiPushMessage(context, msg);
        if (StringUtils.isEmpty(content)) {
            Logger.debug(TAG, "onNotificationMessageArrived content is empty");
        } else {
            sendNotificationMsgArrived(context, content);
        }
    }

    @Override public void onCommandResult(Context context, MiPushCommandMessage cmd) {
        Logger.debug(TAG, "onCommandResult is called. ", cmd.toString());
        String command = cmd.getCommand();
        List<String> arguments = cmd.getCommandArguments();
        // The first argument is null when the list is null or empty. For a successful register it
        // holds the value uploaded below.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Logger.debug("TAG", "cmdArg1: ", cmdArg1);
        if ("register".equals(command)) {
            // A result code of 0 counts as success in every branch here, and any other code logs
            // getReason instead.
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_REGISTER success: ", cmdArg1);
                // Only a successful registration triggers an upload. On failure nothing is
                // uploaded and only the reason is logged.
                DeviceTokenUploader.uploadDeviceToken(context,
                    "xiaoMiPushUserID", cmdArg1, false);
            } else {
                Logger.debug(TAG, "COMMAND_REGISTER failed: ", cmd.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_SET_ALIAS success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_SET_ALIAS failed: ", cmd.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_UNSET_ALIAS success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_UNSET_ALIAS failed: ", cmd.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_SET_ACCOUNT success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_SET_ACCOUNT failed: ", cmd.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_UNSET_ACCOUNT success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_UNSET_ACCOUNT failed: ",
                    cmd.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_SUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_SUBSCRIBE_TOPIC failed: ", cmd.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (cmd.getResultCode() == 0) {
                Logger.debug(TAG, "COMMAND_UNSUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                Logger.debug(TAG, "COMMAND_UNSUBSCRIBE_TOPIC failed: ", cmd.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (cmd.getResultCode() == 0) {
                // accept-time is the only command that reads a second argument, logged as the end
                // of the range cmdArg1~cmdArg2. The second argument is null when fewer than two
                // arguments arrive.
                String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
                Logger.debug(TAG, "COMMAND_SET_ACCEPT_TIME success: ", cmdArg1, "~", cmdArg2);
            } else {
                Logger.debug(TAG, "COMMAND_SET_ACCEPT_TIME failed: ", cmd.getReason());
            }
        } else {
            // Any other command logs only the reason, whatever its result code.
            Logger.debug(TAG, "else: ", cmd.getReason());
        }
    }

    /**
     * Only logs here; the registration id is uploaded from the register branch of onCommandResult.
     */
    @Override public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmd) {
        Logger.debug(TAG, "onReceiveRegisterResult is called. ", cmd.toString());
    }

    @Override public void onReceiveMessage(Context context, MiPushMessage msg) {
        Logger.debug(TAG, "onReceiveMessage is called. ", msg.toString());
    }

    public void sendPushMsg(Context context, String msg) {
        Logger.debug(TAG, "sendPushMsg = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", msg);
        // Type "2" tags broadcasts from this receiver, where the Huawei receiver uses "3" for the
        // same actions.
        intent.putExtra("type", "2");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendNotificationMsgArrived(Context context, String msg) {
        Logger.debug(TAG, "sendNotificationMsgArrived = " + msg);
        Intent intent = new Intent();
        // Only this receiver sends the arrival action; the Huawei receiver has no arrival
        // broadcast.
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived");
        intent.putExtra("msg", msg);
        intent.putExtra("type", "2");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendNotificationMsgClick(Context context, String msg) {
        Logger.debug(TAG, "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", "2");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
