/*
 * Carries one chat message: addressing (from, to, groupId), body and hint, type and session data,
 * delivery and storage state, and a mention list, with chaining setters that return the instance.
 * It can be serialized or parcelled. The Parcel constructor and writeToParcel must keep the same
 * field order, and subclasses append their own fields after calling the base versions. Enums
 * travel as ordinals with -1 for null, and a null mention list is created on first access.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseMessage implements Parcelable, Serializable {

    /**
     * Kinds of message content; each constant may hold a customType label, and getCustomType falls
     * back to the lower-cased constant name when there is none.
     */
    public enum MessageType {
        UNKNOWN, CUSTOM,
        TEXT("txt"), IMAGE("img"), AUDIO, SIGHT, VIDEO, GIF, ALERT,
        VCARD, FILE, WEBCAM, MIX, RECEIPT, REDBAG;


        private String customType;

        MessageType() {
        }

        MessageType(String customType) {
            this.customType = customType;
        }

        public String getCustomType() {
            // Example: TEXT was built with "txt" and returns it; AUDIO has no label and returns
            // "audio".
            return TextUtils.isEmpty(customType) ? name().toLowerCase() : customType;
        }

        /**
         * Sets the label on the enum constant itself and returns that same constant.
         */
        public MessageType setCustomType(String customType) {
            this.customType = customType;
            return this;
        }

        /**
         * Matches the constant name exactly, case included; an unknown name such as "Text" prints
         * the stack trace and yields CUSTOM instead of throwing.
         */
        public static MessageType value(String enumName) {
            MessageType type;
            try {
                type = MessageType.valueOf(enumName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                type = MessageType.CUSTOM;
            }
            return type;
        }
    }

    public enum SessionType {
        chat, groupchat, sync
    }

    public enum PrivacyType {
        PUBLIC, PRIVATE
    }

    /**
     * Values for sendStatus, from 100 up; a new message keeps sendStatus 0 until one is set.
     */
    public static final int STATUS_UNKNOW = 100; // 未知状态
    public static final int STATUS_SENDING = 101; // 发送中
    public static final int STATUS_SENT = 102; // 发送成功
    public static final int STATUS_TIMEOUT = 103; // 发送超时
    public static final int STATUS_FAILED = 104; // 发送失败
    public static final int STATUS_HTTP_SENT = 105; // 通过Http发送
    /**
     * Values for storeStatus; 0 is also the field's default.
     */
    public static final int STORE_STATUS_NORMAL = 0; // 存储状态，未撤回
    public static final int STORE_STATUS_REVOKED = 1; // 存储状态，已撤回
    public static final int STORE_STATUS_DELETED = 2; // 存储状态，已删除
    /**
     * A requestType equal to RECEIPT_TYPE_READ is what isRequestReadReceipt checks for.
     */
    public static final long RECEIPT_TYPE_SEND = 1L;
    public static final long RECEIPT_TYPE_READ = 2L;
    /**
     * Values for pushSwitch; the public constructor sets PUSH_SWITCH_ON.
     */
    public static final String PUSH_SWITCH_ON = "on";
    public static final String PUSH_SWITCH_OFF = "off";

    /**
     * Sender uid that isCommand matches against from.
     */
    public static final String UID_COMMANDER = "1296604560";

    /**
     * Protected so subclasses can read them directly; after the public constructor, every field
     * except body and pushSwitch keeps its Java default until set.
     */
    protected long date;
    protected String body;
    protected String hint;
    protected String from;
    protected String to;
    protected String messageId;
    protected String groupId;
    protected MessageType type;
    protected SessionType sessionType;
    protected PrivacyType privacyType;
    protected String pushSwitch;
    protected long queueDate;
    protected long storeId;
    protected int storeStatus;
    protected List<String> atList;
    protected int sendStatus;
    protected int encryptType;
    protected boolean isFromCloudStore; // 是否来自服务器存储
    protected long receiptType; // 回执类型
    protected long requestType; //请求类型
    protected String business;

    public BaseMessage(String body) {
        this.body = body;
        this.pushSwitch = PUSH_SWITCH_ON;
    }

    public String getHint() {
        return hint;
    }

    public BaseMessage setHint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * A null or empty groupId counts as not from a group.
     */
    public boolean isFromGroup() {
        return !TextUtils.isEmpty(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public BaseMessage setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public MessageType getType() {
        return type;
    }

    public BaseMessage setType(MessageType type) {
        this.type = type;
        return this;
    }

    public PrivacyType getPrivacyType() {
        return privacyType;
    }

    public BaseMessage setPrivacyType(PrivacyType privacyType) {
        this.privacyType = privacyType;
        return this;
    }

    public long getDate() {
        return date;
    }

    public BaseMessage setDate(long date) {
        this.date = date;
        return this;
    }

    public String getBody() {
        return body;
    }

    public BaseMessage setBody(String body) {
        this.body = body;
        return this;
    }

    public String getTo() {
        return to;
    }

    public BaseMessage setTo(String to) {
        this.to = to;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public BaseMessage setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public BaseMessage setFrom(String from) {
        this.from = from;
        return this;
    }

    public long getQueueDate() {
        return queueDate;
    }

    public BaseMessage setQueueDate(long queueDate) {
        this.queueDate = queueDate;
        return this;
    }

    public long getStoreId() {
        return storeId;
    }

    public BaseMessage setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public BaseMessage setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
        return this;
    }

    /**
     * Creates and keeps an empty list on the first call, so callers and addAtUid never get null,
     * even after setAtList(null).
     */
    public List<String> getAtList() {
        if (atList == null) {
            atList = new ArrayList<>();
        }
        return atList;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public BaseMessage setAtList(List<String> atList) {
        this.atList = atList;
        return this;
    }

    public BaseMessage addAtUid(String uid) {
        getAtList().add(uid);
        return this;
    }

    /**
     * 发送状态
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public BaseMessage setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
        return this;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public BaseMessage setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public boolean isFromCloudStore() {
        return isFromCloudStore;
    }

    public BaseMessage setFromCloudStore(boolean fromCloudStore) {
        isFromCloudStore = fromCloudStore;
        return this;
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public BaseMessage setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
        return this;
    }

    public long getReceiptType() {
        return receiptType;
    }

    public BaseMessage setReceiptType(long receiptType) {
        this.receiptType = receiptType;
        return this;
    }

    public long getRequestType() {
        return requestType;
    }

    public BaseMessage setRequestType(long requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * Only requestType 2 (RECEIPT_TYPE_READ) counts; 1 or 0 return false.
     */
    public boolean isRequestReadReceipt () {
        return requestType == RECEIPT_TYPE_READ;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public BaseMessage setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public String getBusiness() {
        return business;
    }

    public BaseMessage setBusiness(String business) {
        this.business = business;
        return this;
    }

    public boolean isCommand() {
        // TextUtils.equals is null-safe, so a message with no sender is not a command.
        return TextUtils.equals(UID_COMMANDER, getFrom());
    }

    @Override
    public String toString() {
        // Reads body through getBody, so a subclass that overrides the getter has its value shown.
        return "BaseMessage{" +
                "atList=" + atList +
                ", date=" + date +
                ", body='" + getBody() + '\'' +
                ", hint='" + hint + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", messageId='" + messageId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", type='" + type + '\'' +
                ", sessionType='" + sessionType + '\'' +
                ", pushSwitch='" + pushSwitch + '\'' +
                ", queueDate=" + queueDate +
                ", storeId=" + storeId +
                ", storeStatus=" + storeStatus +
                ", sendStatus=" + sendStatus +
                ", encryptType=" + encryptType +
                ", isFromCloudStore=" + isFromCloudStore +
                ", receiptType=" + receiptType +
                '}';
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a mismatch shifts every later
     * field. CREATOR uses it, and subclass Parcel constructors call it before reading their own
     * extra fields.
     */
    protected BaseMessage(Parcel in) {
        this.date = in.readLong();
        this.body = in.readString();
        this.hint = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.messageId = in.readString();
        this.groupId = in.readString();
        // -1 marks null; otherwise the ordinal indexes values(), so 3 gives IMAGE, and reordering
        // the constants changes what earlier parcels decode to. The customType label is not
        // parcelled.
        int typeInt = in.readInt();
        this.type = typeInt == -1 ? null : MessageType.values()[typeInt];
        typeInt = in.readInt();
        this.sessionType = typeInt == -1 ? null : SessionType.values()[typeInt];
        typeInt = in.readInt();
        this.privacyType = typeInt == -1 ? null : PrivacyType.values()[typeInt];
        this.pushSwitch = in.readString();
        this.queueDate = in.readLong();
        this.storeId = in.readLong();
        this.storeStatus = in.readInt();
        // Returns null when a null list was written; getAtList later replaces that null with an
        // empty list.
        this.atList = in.createStringArrayList();
        this.sendStatus = in.readInt();
        this.encryptType = in.readInt();
        // The boolean is stored as one byte, 1 for true; any non-zero byte reads back as true.
        this.isFromCloudStore = in.readByte() != 0;
        this.receiptType = in.readLong();
        this.requestType = in.readLong();
        this.business = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.date);
        dest.writeString(this.body);
        dest.writeString(this.hint);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.messageId);
        dest.writeString(this.groupId);
        // Ordinal, or -1 for null, which the Parcel constructor reads back.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.sessionType == null ? -1 : this.sessionType.ordinal());
        dest.writeInt(this.privacyType == null ? -1 : this.privacyType.ordinal());
        dest.writeString(this.pushSwitch);
        dest.writeLong(this.queueDate);
        dest.writeLong(this.storeId);
        dest.writeInt(this.storeStatus);
        // writeStringList accepts null, so an untouched atList stays null across the parcel.
        dest.writeStringList(this.atList);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.encryptType);
        dest.writeByte(this.isFromCloudStore ? (byte) 1 : (byte) 0);
        dest.writeLong(this.receiptType);
        dest.writeLong(this.requestType);
        dest.writeString(this.business);
    }

    /**
     * Rebuilds a plain BaseMessage; subclasses declare their own CREATOR so that unparcelling
     * keeps the subclass.
     */
    public static final Creator<BaseMessage> CREATOR = new Creator<BaseMessage>() {
        @Override
        public BaseMessage createFromParcel(Parcel source) {
            return new BaseMessage(source);
        }

        @Override
        public BaseMessage[] newArray(int size) {
            return new BaseMessage[size];
        }
    };
}
