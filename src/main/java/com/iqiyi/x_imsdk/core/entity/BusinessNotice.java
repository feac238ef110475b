/*
 * Carries a notice message: the inherited message data plus one custom type string, with a fixed
 * type of "notice". The Parcel constructor reads customType right after the inherited fields, in
 * the same order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.iqiyi.x_imsdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;

import java.io.Serializable;

public class BusinessNotice extends CommonMessage implements Parcelable, Serializable {
    private String customType;

    public BusinessNotice(String messageId) {
        super(messageId);
    }

    public String getCustomType() {
        return customType;
    }

    /**
     * Returns this so calls can be chained.
     */
    public BusinessNotice setCustomType(String customType) {
        this.customType = customType;
        return this;
    }

    public String getType() {
        return "notice";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(customType);
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order after super, or customType
     * picks up the wrong value.
     */
    protected BusinessNotice(Parcel in) {
        super(in);
        customType = in.readString();
    }

    public static final Creator<BusinessNotice> CREATOR = new Creator<BusinessNotice>() {
        public BusinessNotice createNotice(Parcel source) {
            return new BusinessNotice(source);
        }

        public BusinessNotice[] createNoticeArray(int size) {
            return new BusinessNotice[size];
        }

        @Override
        public BusinessNotice createFromParcel(Parcel source) {
            return createNotice(source);
        }

        @Override
        public BusinessNotice[] newArray(int size) {
            return createNoticeArray(size);
        }
    };
}
