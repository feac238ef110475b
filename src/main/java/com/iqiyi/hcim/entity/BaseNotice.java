/*
 * Adds a notice-specific customType string to the message and reports the type as CUSTOM with the
 * custom type "notice". When parcelling, it appends customType after the base fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseNotice extends BaseMessage implements Parcelable {

    private String customType;

    public BaseNotice(String body) {
        super(body);
    }

    public String getCustomType() {
        return customType;
    }

    public BaseNotice setCustomType(String customType) {
        this.customType = customType;
        return this;
    }

    @Override
    public MessageType getType() {
        return MessageType.CUSTOM.setCustomType("notice");
    }

    /**
     * Ignores the argument and leaves body unchanged, so only the constructor, through
     * BaseMessage, sets a notice's body.
     */
    @Override
    public BaseMessage setBody(String body) {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.customType);
    }

    /**
     * Reads the base fields first and then customType, in the same order writeToParcel writes
     * them.
     */
    protected BaseNotice(Parcel in) {
        super(in);
        this.customType = in.readString();
    }

    public static final Creator<BaseNotice> CREATOR = new Creator<BaseNotice>() {
        @Override
        public BaseNotice createFromParcel(Parcel source) {
            return new BaseNotice(source);
        }

        @Override
        public BaseNotice[] newArray(int size) {
            return new BaseNotice[size];
        }
    };
}
