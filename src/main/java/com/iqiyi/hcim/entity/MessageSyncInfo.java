/*
 * Holds one batch of synced data: counters, ids, message records and command payloads parsed from
 * JSON. fromJsonList calls fromJson for each array element. fromJson passes the caller's protocol
 * and receiver to MessageRecord.parseList, and the receiver to BusinessPayload.parseList, so
 * nested records are built with the context of the enclosing packet.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSyncInfo {


    private long num;

    private long maxStoreId;

    private long viewedId;

    private long cursor;

    private long uid;

    private String businessType;

    /**
     * Stays null unless the message key is present and not JSON null.
     */
    private List<MessageRecord> messages;

    private List<BusinessPayload> commands;

    /**
     * A key that is absent or JSON null leaves a number at 0 and a reference at null. Numbers are
     * read with optLong, so a non-numeric value becomes 0.
     */
    public static MessageSyncInfo fromJson(JSONObject object, String protocol, String receiver) {
        MessageSyncInfo info = new MessageSyncInfo();
        if (!object.isNull("num")) {
            info.setNum(object.optLong("num"));
        }
        if (!object.isNull("max_store_id")) {
            info.setMaxStoreId(object.optLong("max_store_id"));
        }
        if (!object.isNull("viewedId")) {
            info.setViewedId(object.optLong("viewedId"));
        }
        if (!object.isNull("")) {
            info.setCursor(object.optLong(""));
        }
        if (!object.isNull("uid")) {
            info.setUid(object.optLong("uid"));
        }
        if (!object.isNull("businessType")) {
            info.setBusinessType(object.optString("businessType"));
        }
        if (!object.isNull("message")) {
            info.setMessages(MessageRecord.parseList(object.optJSONArray("message"), protocol, receiver));
        }
        // Commands are parsed with the receiver but not with the caller's protocol.
        if (!object.isNull("command")) {
            info.setCommands(BusinessPayload.parseList(object.optJSONArray("command"), "", receiver));
        }
        return info;
    }

    /**
     * A null or empty array gives null rather than an empty list. Otherwise the list holds one
     * entry per element, in order.
     */
    public static List<MessageSyncInfo> fromJsonList(JSONArray array, String protocol, String receiver) {
        List<MessageSyncInfo> result = null;
        if (array != null && array.length() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(fromJson(array.optJSONObject(i), protocol, receiver));
            }
        }
        return result;
    }

    public long getCursor() {
        return cursor;
    }

    public MessageSyncInfo setCursor(long cursor) {
        this.cursor = cursor;
        return this;
    }

    public List<MessageRecord> getMessages() {
        return messages;
    }

    public MessageSyncInfo setMessages(List<MessageRecord> messages) {
        this.messages = messages;
        return this;
    }

    public MessageSyncInfo setMaxStoreId(long maxStoreId) {
        this.maxStoreId = maxStoreId;
        return this;
    }

    public MessageSyncInfo setNum(long num) {
        this.num = num;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public MessageSyncInfo setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public MessageSyncInfo setViewedId(long viewedId) {
        this.viewedId = viewedId;
        return this;
    }

    public MessageSyncInfo setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }

    public MessageSyncInfo setCommands(List<BusinessPayload> commands) {
        this.commands = commands;
        return this;
    }

}
