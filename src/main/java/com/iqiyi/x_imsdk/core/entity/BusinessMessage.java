/*
 * Holds one chat message with its sender, session, type code, read and display flags, and an
 * optional attached model, and moves it between three forms. Fields marked @Column map to table
 * columns. The Parcel constructor and writeToParcel carry every field for Android IPC.
 * convertFieldToJson overlays the fields onto the inherited body JSON for sending. getItypeText
 * and getItype(String) translate numeric type codes to the text tokens used in that body, and
 * setSenderId and getSenderId keep the sender id in step with the inherited "from" string.
 */
package com.iqiyi.x_imsdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;
import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;
import com.iqiyi.x_imsdk.core.entity.model.BaseModel;
import com.iqiyi.x_imsdk.core.entity.model.CustomModel;
import com.iqiyi.x_imsdk.core.entity.model.ImageModel;
import com.iqiyi.x_imsdk.core.entity.model.RichTxtModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Natural ordering follows the inherited date, while equals follows the message id and direction,
 * so two messages that compare as 0 are not necessarily equal.
 */
public class BusinessMessage extends CommonMessage implements Parcelable, Serializable, Comparable<BusinessMessage> {

    /**
     * Numeric type codes stored in the itype column; getItype(String) maps body tokens onto them
     * and returns ITYPE_ERROR for a token it does not know.
     */
    public static final int ITYPE_AUDIO = 1;

    public static final int ITYPE_ALERT = 21;

    public static final int ITYPE_CUSTOM = 37;

    public static final int ITYPE_SIGHT = 3;

    public static final int ITYPE_IMAGE = 2;

    public static final int ITYPE_GIF_IMAGE = 13;

    public static final int ITYPE_RICH_TXT = 7;

    public static final int ITYPE_CARD = 14;

    public static final int ITYPE_TEXT = 0;

    public static final int ITYPE_NUM = 38;

    public static final int ITYPE_ERROR = -1;

    /**
     * Keys of the body JSON written by convertFieldToJson; BODY_KEY_TYPE holds the text token from
     * getItypeText, not the numeric code.
     */
    public static final String BODY_KEY_TYPE = "itype";

    public static final String BODY_KEY_SUBTYPE = "subtype";

    public static final String BODY_KEY_MSG = "msg";

    public static final String BODY_KEY_NICKNAME = "nickname";

    public static final String BODY_KEY_MINVERSION = "minVersion";

    public static final String BODY_KEY_MAXVERSION = "maxVersion";

    public static final String BODY_KEY_SHOWTYPE = "showType";

    public static final String BODY_KEY_EXTRAMSG = "extraMsg";

    public static final String BODY_KEY_PARAM = "param";

    public static final String BODY_KEY_INFO = "info";

    public static final String BODY_KEY_PLATFORM = "platform";

    /**
     * Same key string as BODY_KEY_SHOWTYPE, so either constant addresses the one showType entry.
     */
    public static final String BODY_KEY_SHOW_TYPE = "showType";

    /**
     * Type codes for which isMedia is true; rich text and custom are absent even though
     * getMediaModel serves models for them.
     */
    private static final List<Integer> MEDIA_ITYPES = Arrays.asList(new Integer[]{
            ITYPE_IMAGE,
            ITYPE_AUDIO,
            ITYPE_SIGHT,
            ITYPE_GIF_IMAGE,
    });


    @Column(name = "id", primaryKey = true)
    protected long id;

    @Column(name = "itype", constraint = "NOT NULL")
    protected int itype = ITYPE_TEXT;

    @Column(name = "content")
    protected String content = "";

    @Column(name = "sender_nick", constraint = "NOT NULL")
    protected String senderNick = "";

    /**
     * Can be overwritten by getSenderId whenever the inherited "from" string parses as a number.
     */
    @Column(name = "sender_id", constraint = "NOT NULL")
    protected long senderId = 0L;

    protected String extraMsg;

    protected String minVersion;

    protected String maxVersion;

    protected int showType = 1;

    protected String platform;

    /**
     * The value 1 marks a group chat, as read by isFromGroup.
     */
    @Column(name = "chat_type", constraint = "NOT NULL")
    protected int chatType = 0;

    @Column(name = "session_id", constraint = "NOT NULL")
    protected long sessionId = 0L;

    @Column(name = "is_from_me", constraint = "NOT NULL")
    protected boolean isFromMe = false;

    @Column(name = "read_status", constraint = "NOT NULL")
    protected boolean isRead = false;

    @Column(name = "is_show", constraint = "NOT NULL")
    protected boolean isShow = true;

    @Column(name = "from_star")
    protected boolean isFromStar = false;

    /**
     * Only the value 1 makes isShowTimestamp true; getShowTimestamp and setShowTimestamp expose
     * the raw number.
     */
    protected int timestampType;

    /**
     * Attached model, meant to match itype; it has no column and travels only in the parcel, where
     * it is written last.
     */
    private BaseModel mediaModel;

    /**
     * Starts with an empty message id; while it stays empty, equals returns false against every
     * message, this one included.
     */
    public BusinessMessage() {
        super("");
    }

    public BusinessMessage(String messageId) {
        super(messageId);
    }

    /**
     * Each Parcelable callback delegates to a named helper that calls the Parcel constructor or
     * allocates an array of the given size.
     */
    public static final Creator<BusinessMessage> CREATOR = new Creator<BusinessMessage>() {

        public BusinessMessage createMessage(Parcel source) {
            return new BusinessMessage(source);
        }

        public BusinessMessage[] createMessageArray(int size) {
            return new BusinessMessage[size];
        }

        @Override
        public BusinessMessage createFromParcel(Parcel in) {
            return createMessage(in);
        }

        @Override
        public BusinessMessage[] newArray(int size) {
            return createMessageArray(size);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the inherited fields;
     * changing a field on one side without the other shifts every later read. Booleans arrive as
     * ints, where any non-zero value is true.
     */
    public BusinessMessage(Parcel source) {
        super(source);
        id = source.readLong();
        itype = source.readInt();
        content = source.readString();
        senderNick = source.readString();
        senderId = source.readLong();
        minVersion = source.readString();
        maxVersion = source.readString();
        showType = source.readInt();
        extraMsg = source.readString();
        platform = source.readString();
        chatType = source.readInt();
        sessionId = source.readLong();
        isFromMe = source.readInt() != 0;
        isRead = source.readInt() != 0;
        isShow = source.readInt() != 0;
        isFromStar = source.readInt() != 0;
        timestampType = source.readInt();
        mediaModel = source.readParcelable(BusinessMessage.class.getClassLoader());
    }

    /**
     * Inherited fields go first so the Parcel constructor can hand the same parcel to the super
     * constructor before reading these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeInt(itype);
        dest.writeString(content);
        dest.writeString(senderNick);
        dest.writeLong(senderId);
        dest.writeString(minVersion);
        dest.writeString(maxVersion);
        dest.writeInt(showType);
        dest.writeString(extraMsg);
        dest.writeString(platform);
        dest.writeInt(chatType);
        dest.writeLong(sessionId);
        dest.writeInt(isFromMe ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isShow ? 1 : 0);
        dest.writeInt(isFromStar ? 1 : 0);
        dest.writeInt(timestampType);
        dest.writeParcelable(mediaModel, flags);
    }

    /**
     * The int code is boxed and compared by equals against the list, so for example itype 13 is
     * media and itype 7 is not.
     */
    public boolean isMedia() {
        return MEDIA_ITYPES.contains(getItype());
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Re-derives the id from the inherited "from" string on each call and caches it in senderId.
     * For example from "1005" yields 1005; an empty from, or a non-numeric one such as "abc"
     * (which prints a stack trace), leaves the last stored value in place.
     */
    public long getSenderId() {
        if (!TextUtils.isEmpty(getFrom())) {
            try {
                senderId = Long.parseLong(getFrom());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return senderId;
    }

    public boolean isFromGroup() {
        return chatType == 1;
    }

    /**
     * Ids below 1 clear the group id by passing null to the inherited String overload; for example
     * 0 gives null and 42 gives "42".
     */
    public void setGroupId(long groupId) {
        setGroupId(groupId < 1L ? null : String.valueOf(groupId));
    }

    /**
     * Writes the inherited "from" string as well, so a later getSenderId parses back the same
     * number instead of restoring an older one.
     */
    public void setSenderId(long senderId) {
        this.senderId = senderId;
        setFrom(String.valueOf(senderId));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public int getItype() {
        return itype;
    }

    public void setItype(int itype) {
        this.itype = itype;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public void setExtraMsg(String extraMsg) {
        this.extraMsg = extraMsg;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isFromMe() {
        return isFromMe;
    }

    public void setFromMe(boolean isFromMe) {
        this.isFromMe = isFromMe;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShowTimestamp() {
        return timestampType == 1;
    }

    public boolean isFromStar() {
        return isFromStar;
    }

    public void setFromStar(boolean isFromStar) {
        this.isFromStar = isFromStar;
    }

    public int getShowTimestamp() {
        return timestampType;
    }

    public void setShowTimestamp(int timestampType) {
        this.timestampType = timestampType;
    }

    /**
     * Hands out the model only when its class fits itype: ImageModel for image, RichTxtModel for
     * rich text, CustomModel for custom; any other pairing, and every other type including audio
     * and sight, yields null. The cast to T is unchecked, so assigning the result to the wrong
     * class fails at the caller. For example itype 2 with a stored RichTxtModel returns null.
     */
    public <T> T getMediaModel() {
        final BaseModel model;
        if (mediaModel == null) {
            model = null;
        } else {
            switch (itype) {
                case ITYPE_IMAGE:
                    model = mediaModel instanceof ImageModel ? mediaModel : null;
                    break;
                case ITYPE_RICH_TXT:
                    model = mediaModel instanceof RichTxtModel ? mediaModel : null;
                    break;
                case ITYPE_CUSTOM:
                    model = mediaModel instanceof CustomModel ? mediaModel : null;
                    break;
                default:
                    model = null;
                    break;
            }
        }

        return (T) model;
    }

    /**
     * Stores the model without checking it against itype; a mismatch only shows up later as null
     * from getMediaModel.
     */
    public void setMediaModel(BaseModel model) {
        mediaModel = model;
    }

    /**
     * Maps a type code to its body token; codes without their own case, such as audio, sight, gif
     * or card, also become "txt", so getItype on the result yields 0 for them.
     */
    public String getItypeText(int itype) {
        String typeText;
        switch (itype) {
            case ITYPE_IMAGE:
                typeText = "img";
                break;
            case ITYPE_RICH_TXT:
                typeText = "richtxt";
                break;
            case ITYPE_ALERT:
                typeText = "alert";
                break;
            case ITYPE_CUSTOM:
                typeText = "custom";
                break;
            case ITYPE_TEXT:
            default:
                typeText = "txt";
                break;
        }
        return typeText;
    }

    /**
     * Inverse lookup of body tokens; the match is exact and case-sensitive, so "img" gives 2,
     * "vcard" gives 14, and "IMG" or any unlisted token gives ITYPE_ERROR.
     */
    public int getItype(String typeText) {
        int type;
        switch (typeText) {
            case "audio":
                type = ITYPE_AUDIO;
                break;
            case "sight":
                type = ITYPE_SIGHT;
                break;
            case "img":
                type = ITYPE_IMAGE;
                break;
            case "richtxt":
                type = ITYPE_RICH_TXT;
                break;
            case "vcard":
                type = ITYPE_CARD;
                break;
            case "alert":
                type = ITYPE_ALERT;
                break;
            case "custom":
                type = ITYPE_CUSTOM;
                break;
            case "txt":
                type = ITYPE_TEXT;
                break;
            default:
                type = ITYPE_ERROR;
                break;
        }
        return type;
    }

    /**
     * Starts from the inherited body JSON, or an empty object when the body is empty, and
     * overwrites the listed keys while leaving other body keys untouched. With org.json, putting a
     * null value removes the key, so a null version or extraMsg leaves no entry. Any exception,
     * including an unparsable body, makes the method return the empty string.
     */
    public String convertFieldToJson() {
        String json = "";
        try {
            JSONObject jobj;

            if (TextUtils.isEmpty(getBody())) {
                jobj = new JSONObject();
            } else {
                jobj = new JSONObject(getBody());
            }
            // local file paths of images are not sent
            if (getItype() == ITYPE_IMAGE) {
                // optString gives the empty string when the body has no param, and parsing that
                // throws, so an image message without a param object converts to the empty string.
                JSONObject jParam = new JSONObject(jobj.optString(BODY_KEY_PARAM));
                // remove returns the removed value, so param is only rewritten when a filepath
                // entry actually existed.
                if (jParam.remove("filepath") != null) {
                    jobj.remove(BODY_KEY_PARAM);
                    jobj.put(BODY_KEY_PARAM, jParam);
                }
            }

            jobj.put(BODY_KEY_TYPE, getItypeText(getItype()));
            jobj.put(BODY_KEY_MSG, getContent());
            jobj.put(BODY_KEY_NICKNAME, getSenderNick());

            jobj.put(BODY_KEY_MINVERSION, getMinVersion());
            jobj.put(BODY_KEY_MAXVERSION, getMaxVersion());
            jobj.put(BODY_KEY_SHOWTYPE, getShowType());

            jobj.put(BODY_KEY_EXTRAMSG, getExtraMsg());
            if (!TextUtils.isEmpty(getPlatform())) {
                jobj.put(BODY_KEY_PLATFORM, getPlatform());
            }

            json = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(BusinessMessage another) {
        if (date == another.getDate()) {
            return 0;
        } else {
            return date > another.getDate() ? 1 : -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o instanceof BusinessMessage) {
            BusinessMessage other = (BusinessMessage) o;
            if (!TextUtils.isEmpty(getMessageId())
                    && !TextUtils.isEmpty(other.getMessageId())
                    && TextUtils.equals(getMessageId(), other.getMessageId())
                    && isFromMe == other.isFromMe()) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int hash = 31;
        hash += getMessageId().hashCode();
        return hash;
    }

    /**
     * Builds a readable dump of most fields for logging, including the raw body and the result of
     * getMediaModel.
     */
    public String getMessageDetailInfo() {
        StringBuilder detailInfo = new StringBuilder();

        detailInfo.append("BusinessMessage =\n{");

        detailInfo.append("business:").append(getBusiness());

        detailInfo.append("senderNick:").append(getSenderNick());

        detailInfo.append(",sessionId:").append(getSessionId());

        detailInfo.append(",messageId:").append(getMessageId());

        detailInfo.append(",minVersion:").append(getMinVersion());

        detailInfo.append(",maxVersion:").append(getMaxVersion());

        detailInfo.append(",showType:").append(getShowType());

        detailInfo.append(",extraMsg:").append(getExtraMsg());

        detailInfo.append(",groupId:").append(getGroupId());

        detailInfo.append(",body:").append(getBody());

        detailInfo.append(",date:").append(getDate());

        detailInfo.append(",from:").append(getFrom());

        detailInfo.append(",to:").append(getTo());

        detailInfo.append(",type:").append(getItype());

        detailInfo.append(",isRead:").append(isRead());

        detailInfo.append(",fromMe:").append(isFromMe());

        detailInfo.append(",isShow:").append(isShow());

        // Appends "null" whenever getMediaModel() returns null.
        detailInfo.append(",mediaModel:").append((Object) getMediaModel());


        detailInfo.append("}");

        return detailInfo.toString();
    }
}
