/*
 * Holds one prop record so it can cross processes as a Parcelable: its id, price and quantity,
 * validity window, image and animation URLs, ranking values, and sender and receiver names.
 * writeToParcel and the Parcel constructor walk the same twenty-seven fields in the same order.
 * The Parcel format is purely positional, so adding, removing or reordering a field means changing
 * both methods together.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于跨进程传递道具的实体类
 */
public class PPSendPropEntity implements Parcelable {

    private long   propId; //道具ID
    private int    quantity; //数量
    private int    price; //价格
    private String propImageUrl; //道具图片
    /**
     * Defaults to 1 only for entities made with the no-arg constructor; the Parcel constructor
     * overwrites it with whatever value was written.
     */
    private int    version = 1; //道具版本号
    private int    validDays; //有效天数(以天为单位)
    private long   startTime; //开始时间
    /**
     * Starts as an empty string. After a Parcel round trip it holds whatever was written, which is
     * null if the field was set to null before sending.
     */
    public String  propName = ""; //道具名称
    private String description; //描述
    private String iconUrl; //小图标
    private String animationUrl; //动画地址
    private long   endTime; //结束时间
    private int    status; //道具状态
    private long   createTime; //创建时间
    private int    maxCount; //最大次数
    private int    level; //阶别
    private int    rank; //等级
    private int    receiveLimit; //接收限制数量
    private String tip; //提示语
    private int    boostValue; //累计值
    private int    boostCount; //累计次数
    private String senderName; //赠送者姓名
    private String receiverName; //接收者姓名
    private boolean isFree;
    private boolean isOpen;
    private int     sortOrder;
    private long    sendTime;

    public PPSendPropEntity() {
    }


    /**
     * Returns 0 because every field is a primitive or a String, so no file descriptors are
     * carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(propId);
        dest.writeInt(quantity);
        dest.writeInt(price);
        dest.writeString(propImageUrl);
        dest.writeInt(version);
        dest.writeInt(validDays);
        dest.writeLong(startTime);
        dest.writeString(propName);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(animationUrl);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeInt(maxCount);
        dest.writeInt(level);
        dest.writeInt(rank);
        dest.writeInt(receiveLimit);
        dest.writeString(tip);
        dest.writeInt(boostValue);
        dest.writeInt(boostCount);
        dest.writeString(senderName);
        dest.writeString(receiverName);
        // Each flag is stored as one byte, 1 for true and 0 for false, to match the readByte() !=
        // 0 checks in the Parcel constructor.
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeLong(sendTime);
    }


    /**
     * Must read exactly the types and order that writeToParcel writes. Reading an int where a long
     * was written would shift every later field and corrupt the rest of the entity.
     */
    protected PPSendPropEntity(Parcel in) {
        propId = in.readLong();
        quantity = in.readInt();
        price = in.readInt();
        propImageUrl = in.readString();
        version = in.readInt();
        validDays = in.readInt();
        startTime = in.readLong();
        propName = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        animationUrl = in.readString();
        endTime = in.readLong();
        status = in.readInt();
        createTime = in.readLong();
        maxCount = in.readInt();
        level = in.readInt();
        rank = in.readInt();
        receiveLimit = in.readInt();
        tip = in.readString();
        boostValue = in.readInt();
        boostCount = in.readInt();
        senderName = in.readString();
        receiverName = in.readString();
        isFree = in.readByte() != 0;
        isOpen = in.readByte() != 0;
        sortOrder = in.readInt();
        sendTime = in.readLong();
    }

    /**
     * Lets Parcel rebuild instances through the Parcel constructor; newArray only allocates an
     * array of null slots.
     */
    public static final Creator<PPSendPropEntity> CREATOR = new Creator<PPSendPropEntity>() {
        @Override
        public PPSendPropEntity createFromParcel(Parcel in) {
            return new PPSendPropEntity(in);
        }

        @Override
        public PPSendPropEntity[] newArray(int size) {
            return new PPSendPropEntity[size];
        }
    };
}
