/*
 * Models one IM business message on top of the SDK's CommonMessage. It adds a type code, text,
 * sender nickname, version bounds, display flags, session data and an optional media model. It
 * travels as a Parcelable, with the superclass fields first and then its own fields in a fixed
 * order, and convertFieldToJson can merge its fields into a JSON body string under the BODY_KEY
 * constants. Messages sort by date, and two messages are equal only when both have non-empty,
 * matching message IDs and the same fromMe flag.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;
import com.iqiyi.x_imsdk.core.entity.model.BaseModel;
import com.iqiyi.x_imsdk.core.entity.model.CustomModel;
import com.iqiyi.x_imsdk.core.entity.model.ImageModel;

import java.io.Serializable;

import org.json.JSONObject;

public class BusinessMessage extends CommonMessage implements Parcelable, Serializable, Comparable<BusinessMessage> {
    /**
     * Numeric type codes kept in itype. getItypeText and getItype(String) map them to and from the
     * short names used in the JSON body, and ITYPE_ERROR marks a name that has no code.
     */
    public static final int ITYPE_TEXT = 0;
    public static final int ITYPE_IMAGE = 2;
    public static final int ITYPE_ALERT = 21;
    public static final int ITYPE_RAW = 9;
    public static final int ITYPE_CUSTOM = 37;//自定义消息
    public static final int ITYPE_ERROR = -1;

    /**
     * JSON key under which convertFieldToJson stores the type name, for example "img" when itype
     * is ITYPE_IMAGE.
     */
    public static final String BODY_KEY_TYPE = "itype";
    /** 内容 **/
    public static final String BODY_KEY_MSG = "msg";
    /** 昵称 **/
    public static final String BODY_KEY_NICKNAME = "nickname";
    /** 最小版本 ****/
    public static final String BODY_KEY_MINVERSION = "minVersion";
    /** 最大版本 ****/
    public static final String BODY_KEY_MAXVERSION = "maxVersion";
    /** 本条消息显示状态 ****/
    public static final String BODY_KEY_SHOWTYPE = "showType";
    public static final String BODY_KEY_EXTRAMSG = "extraMsg";

    /** 子类型 **/
    public static final String BODY_KEY_SUBTYPE = "subtype";
    public static final String BODY_KEY_PARAM = "param";
    /** 尺寸**/
    public static final String PARAM_KEY_SUB_W = "w";
    public static final String PARAM_KEY_SUB_H = "h";
    public static final String PARAM_KEY_SUB_THUMBNAIL = "thumbnail";
    /** 文件大小**/
    public static final String PARAM_KEY_SUB_SIZE = "size";
    /** 资源文件名**/
    public static final String PARAM_KEY_SUB_NAME = "name";
    /** 资源URL**/
    public static final String PARAM_KEY_SUB_URL = "url";
    /** 资源MD5校验值**/
    public static final String PARAM_KEY_SUB_MD5 = "md5";
    /** 文件格式**/
    public static final String PARAM_KEY_SUB_EXT = "ext";


    private String senderNick;
    private int itype;
    private String msgContent;
    private String minVersion;
    private String maxVersion;
    /**
     * Defaults to 1 for newly built messages; a Parcel read replaces it with the written value.
     */
    private int showType = 1;

    private String extraMsg;

    private int chatType;
    private long sessionId;
    private boolean isRead;
    private boolean isShow;
    private boolean fromMe;

    /** 多媒体内容 **/
    private BaseModel mediaModel;

    /**
     * Passes an empty business name to CommonMessage.
     */
    public BusinessMessage() {
        super("");
    }

    public BusinessMessage(String business) {
        super(business);
    }

    /**
     * Calls super(in) first to read CommonMessage's fields, then reads this class's fields in the
     * order writeToParcel writes them. The flags fromMe, isRead and isShow come back as ints, with
     * nonzero meaning true. The media model is loaded with this class's ClassLoader.
     */
    public BusinessMessage(Parcel in) {
        super(in);
        itype = in.readInt();
        msgContent = in.readString();
        senderNick = in.readString();
        minVersion = in.readString();
        maxVersion = in.readString();
        showType = in.readInt();
        extraMsg = in.readString();
        chatType = in.readInt();
        sessionId = in.readLong();
        fromMe = in.readInt() != 0;
        isRead = in.readInt() != 0;
        isShow = in.readInt() != 0;
        mediaModel = in.readParcelable(BusinessMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusinessMessage> CREATOR = new Creator<BusinessMessage>() {
        @Override
        public BusinessMessage createFromParcel(Parcel in) {
            return new BusinessMessage(in);
        }

        @Override
        public BusinessMessage[] newArray(int size) {
            return new BusinessMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come first, because the Parcel constructor calls super(in) before it reads any
        // field of this class.
        super.writeToParcel(dest, flags);
        dest.writeInt(itype);
        dest.writeString(msgContent);
        dest.writeString(senderNick);
        dest.writeString(minVersion);
        dest.writeString(maxVersion);
        dest.writeInt(showType);
        dest.writeString(extraMsg);
        dest.writeInt(chatType);
        dest.writeLong(sessionId);
        dest.writeInt(fromMe ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(isShow ? 1 : 0);
        dest.writeParcelable(mediaModel, flags);
    }

    /**
     * Parses the inherited from field as a long. For example, "12345" gives 12345. An empty value
     * gives 0, and a non-numeric value such as "abc" prints the NumberFormatException and also
     * gives 0.
     */
    public long getSenderId() {
        long result = 0;
        String from = super.getFrom();
        if (!TextUtils.isEmpty(from)) {
            try {
                result = Long.parseLong(from);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores the id as its decimal string in from, so getSenderId reads the same number back.
     */
    public void setSenderId(long senderId) {
        super.setFrom(String.valueOf(senderId));
    }

    public void setMessage(String msg) {
        msgContent = msg;
    }

    public String getMessage() {
        return msgContent;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public void setItype(int itype) {
        this.itype = itype;
    }

    public int getItype() {
        return itype;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public void setExtraMsg(String extraMsg) {
        this.extraMsg = extraMsg;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setIsFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean read) {
        isRead = read;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Returns the model only when its runtime class fits itype: ImageModel for ITYPE_IMAGE,
     * CustomModel for ITYPE_CUSTOM, RawModel for ITYPE_RAW. Any other itype, a mismatched model or
     * a null model yields null. The return is an unchecked cast to the caller's T, so assigning it
     * to the wrong type fails with ClassCastException at the call site.
     */
    public <T> T getMediaModel() {
        if (mediaModel != null) {
            switch (itype) {
                case ITYPE_IMAGE:
                    if (mediaModel instanceof ImageModel) {
                        return (T) mediaModel;
                    }
                    break;
                case ITYPE_CUSTOM:
                    if (mediaModel instanceof CustomModel) {
                        return (T) mediaModel;
                    }
                    break;
                case ITYPE_RAW:
                    if (mediaModel instanceof RawModel) {
                        return (T) mediaModel;
                    }
                    break;
            }
        }
        return null;
    }



    public void setMediaModel(BaseModel mediaModel) {
        this.mediaModel = mediaModel;
    }

    /**
     * Maps the code passed in, not this message's own itype, to its JSON name. Unknown codes,
     * including ITYPE_ERROR, fall back to "txt".
     */
    public String getItypeText(int itype) {
        switch (itype) {
            case BusinessMessage.ITYPE_IMAGE:
                return "img";
            case BusinessMessage.ITYPE_RAW:
                return "raw";
            case BusinessMessage.ITYPE_ALERT:
                return "alert";
            case BusinessMessage.ITYPE_TEXT:
                return "txt";
            case BusinessMessage.ITYPE_CUSTOM:
                return "custom";
            default:
                return "txt";
        }
    }

    /**
     * Inverse of getItypeText, returning ITYPE_ERROR for unknown names. A null argument makes the
     * string switch throw NullPointerException.
     */
    public int getItype(String itypeText) {
        switch (itypeText) {
            case "img":
                return ITYPE_IMAGE;
            case "raw":
                return ITYPE_RAW;
            case "alert":
                return ITYPE_ALERT;
            case "txt":
                return ITYPE_TEXT;
            case "custom":
                return ITYPE_CUSTOM;
            default:
                return BusinessMessage.ITYPE_ERROR;
        }
    }

    /**
     * Starts from the existing body parsed as a JSON object, or from an empty object when the body
     * is empty. It then writes this message's fields over the matching keys and keeps every other
     * key in the body. A null field, such as an unset msgContent, removes its key instead of
     * storing null. If the body is not valid JSON, the exception is printed and an empty string is
     * returned.
     */
    public String convertFieldToJson() {
        try {
            JSONObject jobj;
            if (TextUtils.isEmpty(getBody())) {
                jobj = new JSONObject();
            } else {
                jobj = new JSONObject(getBody());
            }
            jobj.put(BusinessMessage.BODY_KEY_TYPE, getItypeText(getItype()));
            jobj.put(BusinessMessage.BODY_KEY_MSG, getMessage());
            jobj.put(BusinessMessage.BODY_KEY_NICKNAME, getSenderNick());
            jobj.put(BusinessMessage.BODY_KEY_MINVERSION, getMinVersion());
            jobj.put(BusinessMessage.BODY_KEY_MAXVERSION, getMaxVersion());
            jobj.put(BusinessMessage.BODY_KEY_SHOWTYPE, getShowType());
            jobj.put(BusinessMessage.BODY_KEY_EXTRAMSG, getExtraMsg());

            return jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Orders by the inherited date, ascending. Equal dates give 0, so two messages that equals()
     * tells apart can still compare as equal here.
     */
    @Override
    public int compareTo(BusinessMessage msg) {
        if (this.date == msg.getDate()) {
            return 0;
        }
        if (this.date > msg.getDate()) {
            return 1;
        }
        return -1;
    }

    /**
     * Requires both message IDs to be non-empty; if either is empty the result is false. Otherwise
     * the IDs must match and fromMe must match too, so a sent copy and a received copy with the
     * same ID are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof BusinessMessage) {
            BusinessMessage msg = (BusinessMessage) obj;
            if (!TextUtils.isEmpty(getMessageId()) && !TextUtils.isEmpty(msg.getMessageId())) {
                result = TextUtils.equals(getMessageId(), msg.getMessageId()) && fromMe == msg.isFromMe();
            }
        }
        return result;
    }

    /**
     * Uses only the message ID, so messages that equals() treats as equal, which always share an
     * ID, get the same hash.
     */
    @Override
    public int hashCode() {
        return 31 + getMessageId().hashCode();
    }

    /**
     * Builds a single string of the message's fields for logging. The mediaModel entry prints null
     * unless getMediaModel finds a model that fits itype.
     */
    public String getMessageDetailInfo() {
        StringBuilder msgDetailInfo = new StringBuilder();
        msgDetailInfo.append("BusinessMessage =\n{business:");
        msgDetailInfo.append(getBusiness());
        msgDetailInfo.append("senderNick:");
        msgDetailInfo.append(getSenderNick());
        msgDetailInfo.append(",sessionId:");
        msgDetailInfo.append(getSessionId());
        msgDetailInfo.append(",messageId:");
        msgDetailInfo.append(getMessageId());
        msgDetailInfo.append(",minVersion:");
        msgDetailInfo.append(getMinVersion());
        msgDetailInfo.append(",maxVersion:");
        msgDetailInfo.append(getMaxVersion());
        msgDetailInfo.append(",showType:");
        msgDetailInfo.append(getShowType());
        msgDetailInfo.append(",extraMsg:");
        msgDetailInfo.append(getExtraMsg());
        msgDetailInfo.append(",groupId:");
        msgDetailInfo.append(getGroupId());
        msgDetailInfo.append(",body:");
        msgDetailInfo.append(getBody());
        msgDetailInfo.append(",date:");
        msgDetailInfo.append(getDate());
        msgDetailInfo.append(",from:");
        msgDetailInfo.append(getFrom());
        msgDetailInfo.append(",to:");
        msgDetailInfo.append(getTo());
        msgDetailInfo.append(",type:");
        msgDetailInfo.append(getItype());
        msgDetailInfo.append(",isRead:");
        msgDetailInfo.append(isRead());
        msgDetailInfo.append(",fromMe:");
        msgDetailInfo.append(isFromMe());
        msgDetailInfo.append(",isShow:");
        msgDetailInfo.append(isShow());
        msgDetailInfo.append(",mediaModel:");
        // text and alert messages carry no media model
        msgDetailInfo.append((Object) getMediaModel());
        msgDetailInfo.append("}");
        return msgDetailInfo.toString();
    }
}
