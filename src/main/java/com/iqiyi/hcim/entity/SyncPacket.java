/*
 * Top-level sync payload: a protocol, a date tag and a receiver, plus lists of message batches and
 * of flat message records. fromJson reads protocol and receiver first, then passes them to
 * MessageSyncInfo.fromJsonList and MessageRecord.parseList, so each nested batch and record is
 * built with the packet's context. Group and private commands use the same MessageSyncInfo type as
 * messages.
 */
package com.iqiyi.hcim.entity;

import java.util.List;

import org.json.JSONObject;

public class SyncPacket {


    private String protocol;

    private String dateTag;

    private String receiver;

    private List<MessageSyncInfo> groupMessages;

    private List<MessageSyncInfo> privateMessages;

    private List<MessageSyncInfo> groupCommands;

    private List<MessageSyncInfo> privateCommands;

    private List<MessageRecord> messages;

    /**
     * Order matters: protocol and receiver must be set before the lists, since each list reads
     * them back through the getters. Moving those steps later, or parsing a packet that lacks
     * those keys, hands null to the nested parsers. A list key that is absent or JSON null leaves
     * its list null, and an empty array also gives null through fromJsonList.
     */
    public static SyncPacket fromJson(JSONObject object) {
        SyncPacket packet = new SyncPacket();
        if (!object.isNull("protocol")) {
            packet.setProtocol(object.optString("protocol"));
        }
        if (!object.isNull("dateTag")) {
            packet.setDateTag(object.optString("dateTag"));
        }
        if (!object.isNull("receiver")) {
            packet.setReceiver(object.optString("receiver"));
        }
        if (!object.isNull("groupMessages")) {
            packet.setGroupMessages(MessageSyncInfo.fromJsonList(object.optJSONArray("groupMessages"), packet.getProtocol(), packet.getReceiver()));
        }
        if (!object.isNull("privateMessages")) {
            packet.setPrivateMessages(MessageSyncInfo.fromJsonList(object.optJSONArray("privateMessages"), packet.getProtocol(), packet.getReceiver()));
        }
        if (!object.isNull("groupCommands")) {
            packet.setGroupCommands(MessageSyncInfo.fromJsonList(object.optJSONArray("groupCommands"), packet.getProtocol(), packet.getReceiver()));
        }
        if (!object.isNull("privateCommands")) {
            packet.setPrivateCommands(MessageSyncInfo.fromJsonList(object.optJSONArray("privateCommands"), packet.getProtocol(), packet.getReceiver()));
        }
        // Flat records are parsed straight into MessageRecord, outside any MessageSyncInfo batch.
        if (!object.isNull("messages")) {
            packet.setMessages(MessageRecord.parseList(object.optJSONArray("messages"), packet.getProtocol(), packet.getReceiver()));
        }


        return packet;
    }

    public String getProtocol() {
        return protocol;
    }

    public SyncPacket setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getDateTag() {
        return dateTag;
    }

    public SyncPacket setDateTag(String dateTag) {
        this.dateTag = dateTag;
        return this;
    }

    public String getReceiver() {
        return receiver;
    }

    public SyncPacket setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public List<MessageSyncInfo> getGroupMessages() {
        return groupMessages;
    }

    public SyncPacket setGroupMessages(List<MessageSyncInfo> groupMessages) {
        this.groupMessages = groupMessages;
        return this;
    }

    public List<MessageSyncInfo> getPrivateMessages() {
        return privateMessages;
    }

    public SyncPacket setPrivateMessages(List<MessageSyncInfo> privateMessages) {
        this.privateMessages = privateMessages;
        return this;
    }

    public SyncPacket setMessages(List<MessageRecord> messages) {
        this.messages = messages;
        return this;
    }

    public SyncPacket setGroupCommands(List<MessageSyncInfo> groupCommands) {
        this.groupCommands = groupCommands;
        return this;
    }

    public List<MessageRecord> getMessages() {
        return messages;
    }

    public SyncPacket setPrivateCommands(List<MessageSyncInfo> privateCommands) {
        this.privateCommands = privateCommands;
        return this;
    }
}
