/*
 * Builds push-protocol packets and hands their encoded bytes to the shared connection for sending.
 * Each public send method checks its required fields, fills a message object (running some text
 * fields through PushEncoder.encode), wraps it in a type-1 base packet from newBaseMessage, logs
 * it, and returns the result of sendMessage. No state is kept between calls.
 */
package com.iqiyi.impushservice.manager;

import android.text.TextUtils;

import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.impushservice.log.PushLogger;
import com.iqiyi.impushservice.protocol.mqtt.MqttMessages.ConnectMessage;
import com.iqiyi.impushservice.protocol.mqtt.MqttMessages.MqttPacket;
import com.iqiyi.impushservice.protocol.mqtt.MqttMessages.PushAckMessage;
import com.iqiyi.impushservice.util.PushEncoder;

public class MqttMessageManager {
    /**
     * Returns true only when sendPushMessage returns without throwing. Null or empty bytes are
     * rejected before any send, and an exception is logged and turned into false rather than
     * passed to the caller.
     */
    private boolean sendMessage(byte[] data) {
        boolean sent = false;
        if (data == null || data.length == 0) {
            PushLogger.log("MqttMessageManager", "sendMessage data = null");
            return false;
        }
        try {
            ConnectionManager.INSTANCE.sendPushMessage(data);
            sent = true;
        } catch (Exception e) {
            PushLogger.log("MqttMessageManager", "sendMessage Exception e = " + e);
            e.printStackTrace();
        }
        return sent;
    }

    public boolean sendPushAck(String pushToken, long messageId, String data, String extra) {
        // A messageId of zero passes; only a negative id or a null or empty token is rejected,
        // though the log text names only the token.
        if (TextUtils.isEmpty(pushToken) || messageId < 0) {
            PushLogger.log("MqttMessageManager", "sendPushAck pushToken empty");
            return false;
        }

        PushAckMessage pushAckMessage = new PushAckMessage();
        pushAckMessage.pushToken = pushToken;
        pushAckMessage.messageId = messageId;
        // Only data and extra are encoded here; pushToken and messageId are stored as given.
        pushAckMessage.data = PushEncoder.encode(data);
        pushAckMessage.extra =PushEncoder.encode(extra);

        MqttPacket oneMessage = newBaseMessage();
        oneMessage.setPushAck(pushAckMessage);
        PushLogger.log("MqttMessageManager", "sendPushAck oneMessage = " + oneMessage.toString());
        return sendMessage(MqttPacket.encode(oneMessage));
    }

    // Every outgoing packet is created with type 1.
    private MqttPacket newBaseMessage() {
        MqttPacket oneMessage = new MqttPacket();
        oneMessage.type = 1;
        return oneMessage;
    }

    public boolean sendConnectMessage(String cookies,String userID, String deviceID, int os,
                                      String versionName, int netMode, int ver, long nextPingInterval, String dk) {
        // Only userID and deviceID are required to be non-empty; the other arguments are not
        // checked.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(deviceID)) {
            PushLogger.log("MqttMessageManager", "sendConnectMessage deviceId empty");
            return false;
        }
        ConnectMessage connectMessage = new ConnectMessage();
        connectMessage.deviceId = deviceID;
        connectMessage.userId = userID;
        connectMessage.os = os;
        // Only versionName, dk and cookies go through PushEncoder; deviceId and userId are stored
        // as given.
        connectMessage.versionName = PushEncoder.encode(versionName);
        connectMessage.netMode = netMode;
        connectMessage.version = ver;
        connectMessage.dk = PushEncoder.encode(dk);
        connectMessage.cookies = PushEncoder.encode(cookies);
        connectMessage.extra = "";

        MqttPacket bsendConnectMessage = newBaseMessage();
        bsendConnectMessage.setConnect(connectMessage);
        PushLogger.log("MqttMessageManager", "sendConnectMessage oneMessage = " + bsendConnectMessage.toString());
        return sendMessage(MqttPacket.encode(bsendConnectMessage));
    }
}
