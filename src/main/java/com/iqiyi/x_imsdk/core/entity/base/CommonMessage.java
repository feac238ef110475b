/*
 * Holds one chat message's fields and carries them two ways: across processes as an Android
 * Parcel, and into storage through the @Column-annotated fields. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because Parcel reads are positional.
 * CREATOR is the entry point Android uses to rebuild instances. Getters and setters are plain
 * field access, except that getAtList creates the mention list on first use and setHint returns
 * the message for chaining.
 */
package com.iqiyi.x_imsdk.core.entity.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonMessage extends BaseEntity implements Parcelable, Serializable {

    public static final int STORE_STATUS_NORMAL = 0;
    public static final int STORE_STATUS_REVOKED = 1;
    public static final int STORE_STATUS_DELETED = 2;

    /**
     * Send status values run from 100 to 105, apart from the store status range 0 to 2; a new
     * message's sendStatus field starts at 0, which is none of them.
     */
    public static final int STATUS_UNKNOW = 100;
    public static final int STATUS_SENDING = 101;
    public static final int STATUS_SENT = 102;
    public static final int STATUS_TIMEOUT = 103;
    public static final int STATUS_FAILED = 104;
    public static final int STATUS_HTTP_SENT = 105;

    /**
     * Short business tags; business is kept as a free string and nothing here checks it against
     * these.
     */
    public static final String ITALK = "italk";
    public static final String PAOPAO = "paopao";
    public static final String DANMU = "dm";
    public static final String FYT = "fyt";

    @Column(name = "date", constraint = "NOT NULL")
    protected long date = 0;
    @Column(name = "json_body")
    protected String body = "";
    protected String hint;
    protected String from;
    protected String to;
    /**
     * msg_id is declared NOT NULL UNIQUE, so the id has to be set before storing and cannot repeat
     * across rows.
     */
    @Column(name = "msg_id", constraint = "NOT NULL UNIQUE")
    protected String messageId;
    protected String groupId;
    @Column(name = "store_id", constraint = "NOT NULL")
    protected long storeId = 0;
    // 0 normal, 1 revoked, 2 deleted
    @Column(name = "store_status", constraint = "NOT NULL")
    protected int storeStatus = 0;
    // 100 unknown, 101 sending, 102 sent, 103 timeout, 104 failed, 105 sent over http
    @Column(name = "send_status", constraint = "NOT NULL")
    protected int sendStatus = 0;
    // encryption type
    protected int encryptType;
    /**
     * Parcelled as one byte, 1 for true, and read back as true for any non-zero byte.
     */
    protected boolean isFromCloudStore;


    // users mentioned with @ in a group
    protected List<String> atList;

    @Column(name = "business_type", constraint = "NOT NULL")
    protected String business;

    /**
     * Reads fields in exactly the order writeToParcel writes them, including atList between
     * storeStatus and sendStatus; changing one side without the other shifts every later read. A
     * null string or list written on the other side comes back as null. Being protected,
     * subclasses reach it through super(in).
     */
    protected CommonMessage(Parcel in) {
        date = in.readLong();
        body = in.readString();
        hint = in.readString();
        from = in.readString();
        to = in.readString();
        messageId = in.readString();
        groupId = in.readString();
        storeId = in.readLong();
        storeStatus = in.readInt();
        atList = in.createStringArrayList();
        sendStatus = in.readInt();
        encryptType = in.readInt();
        isFromCloudStore = in.readByte() != 0;
        business = in.readString();
    }

    /**
     * Only public constructor; every field but body keeps its default, so date, storeId,
     * storeStatus and sendStatus are all 0.
     */
    public CommonMessage(String body) {
        this.body = body;
    }


    /**
     * Always builds a plain CommonMessage from the Parcel, whatever subclass wrote it.
     */
    public static final Creator<CommonMessage> CREATOR = new Creator<CommonMessage>() {
        @Override
        public CommonMessage createFromParcel(Parcel in) {
            return new CommonMessage(in);
        }

        @Override
        public CommonMessage[] newArray(int size) {
            return new CommonMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeString(body);
        dest.writeString(hint);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(messageId);
        dest.writeString(groupId);
        dest.writeLong(storeId);
        dest.writeInt(storeStatus);
        // writeStringList pairs with createStringArrayList in the constructor; a null atList
        // round-trips as null.
        dest.writeStringList(atList);
        dest.writeInt(sendStatus);
        dest.writeInt(encryptType);
        dest.writeByte((byte) (isFromCloudStore ? 1 : 0));
        dest.writeString(business);
    }

    public String getHint() {
        return this.hint;
    }

    /**
     * Unlike the other setters, returns this so calls can chain.
     */
    public CommonMessage setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String key) {
        this.groupId = key;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    /**
     * Lazily creates an empty ArrayList so callers never get null; the returned list is the
     * message's own field, so adding to it changes the message.
     */
    public List<String> getAtList() {
        if (atList == null) {
            atList = new ArrayList<>();
        }
        return atList;
    }

    public void setAtList(List<String> atList) {
        this.atList = atList;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public boolean isFromCloudStore() {
        return isFromCloudStore;
    }

    public void setFromCloudStore(boolean fromCloudStore) {
        isFromCloudStore = fromCloudStore;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    // command messages come from this fixed sender id
    public boolean isCommand() {
        // TextUtils.equals is null-safe, so a message with no sender returns false.
        return TextUtils.equals("1296604560", this.getFrom());
    }

    @Override
    public String toString() {
        // Labels itself BaseMessage and leaves out business; the body is read through getBody, so
        // a subclass override shows here.
        return "BaseMessage{" +
                "atList=" + atList +
                ", date=" + date +
                ", body='" + getBody() + '\'' +
                ", hint='" + hint + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", messageId='" + messageId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", storeId=" + storeId +
                ", storeStatus=" + storeStatus +
                ", sendStatus=" + sendStatus +
                ", encryptType=" + encryptType +
                ", isFromCloudStore=" + isFromCloudStore +
                '}';
    }
}
