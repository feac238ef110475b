/*
 * Notice-type message on top of CommonMessage that adds one customType string, while getType
 * always reports "notice". As a Parcelable it writes CommonMessage's fields first and customType
 * last. The protected Parcel constructor reads them back in that order.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;

import java.io.Serializable;

/**
 * 通知类型的消息
 */

public class BusinessNotice extends CommonMessage implements Parcelable, Serializable {
    private String customType;

    public BusinessNotice(String business) {
        super(business);
    }

    public String getCustomType() {
        return customType;
    }

    /**
     * Returns this so the setter can be chained, for example new
     * BusinessNotice(b).setCustomType(t).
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

    protected BusinessNotice(Parcel in) {
        super(in);
        customType = in.readString();
    }

    public static final Creator<BusinessNotice> CREATOR = new Creator<BusinessNotice>() {
        @Override
        public BusinessNotice createFromParcel(Parcel in) {
            return new BusinessNotice(in);
        }

        @Override
        public BusinessNotice[] newArray(int size) {
            return new BusinessNotice[size];
        }
    };
}
