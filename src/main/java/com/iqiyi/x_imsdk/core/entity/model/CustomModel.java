/*
 * Carries a custom message's sub-type number and parameter string. ModelFactory fills it from a
 * message body, and it moves between processes as a Parcel. The Parcel constructor reads subType
 * then param, the same order writeToParcel writes them.
 */
package com.iqiyi.x_imsdk.core.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomModel extends BaseModel implements Parcelable, Serializable {

    private int subType;
    /**
     * ModelFactory stores the body's param value as text, or an empty string when the key is
     * missing.
     */
    private String param;

    public CustomModel() {
    }

    public CustomModel(Parcel in) {
        subType = in.readInt();
        param = in.readString();
    }

    public static final Creator<CustomModel> CREATOR = new Creator<CustomModel>() {
        @Override
        public CustomModel createFromParcel(Parcel in) {
            return new CustomModel(in);
        }

        @Override
        public CustomModel[] newArray(int size) {
            return new CustomModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(subType);
        dest.writeString(param);
    }

    /**
     * Returns null; this model has no URL field.
     */
    @Override
    public String getUrl() {
        return null;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return "CustomModel{" +
                ", subType=" + subType +
                ", param=" + param +
                "}";
    }
}
