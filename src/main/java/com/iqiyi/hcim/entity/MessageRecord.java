package com.iqiyi.hcim.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the history server, with its store status (normal, revoked, deleted).
 * A record with itype "revoke" carries a revoke command for the message id in its content.
 */
public class MessageRecord {

    private final BaseMessage message;
    private final int status;

    private MessageRecord(BaseMessage message, int status) {
        this.message = message;
        this.status = status;
    }

    public BaseMessage getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public static MessageRecord fromJson(JSONObject object, String protocol, String receiver) {
        String content = object.optString("content");
        BaseMessage message;
        if ("revoke".equals(object.optString("itype"))) {
            message = new RevokeCommand(content);
        } else {
            message = new BaseMessage(content);
            message.setType(BaseMessage.MessageType.value(object.optString("itype", "TEXT").toUpperCase()));
        }
        message.setMessageId(object.optString("msgid"))
                .setFrom(object.optString("from"))
                .setTo(object.optString("to", receiver))
                .setDate(object.optLong("date"))
                .setStoreId(object.optLong("storeId"))
                .setBusiness(protocol)
                .setFromCloudStore(true);
        return new MessageRecord(message, object.optInt("status", BaseMessage.STORE_STATUS_NORMAL));
    }

    public static List<MessageRecord> parseList(JSONArray array, String protocol, String receiver) {
        List<MessageRecord> records = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    records.add(fromJson(object, protocol, receiver));
                }
            }
        }
        return records;
    }
}
