/*
 * Holds one error text that can be passed between Android components as a Parcelable or
 * serialized. The setter returns the instance for chaining, and toString gives the raw text, which
 * is null until set.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseError implements Parcelable, Serializable {

    private String errorInfo;

    public String getErrorInfo() {
        return errorInfo;
    }

    public BaseError setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    @Override
    public String toString() {
        return errorInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorInfo);
    }

    public BaseError() {
    }

    /**
     * Reads the single string that writeToParcel writes; both sides must change together if fields
     * are added.
     */
    protected BaseError(Parcel in) {
        this.errorInfo = in.readString();
    }

    public static final Creator<BaseError> CREATOR = new Creator<BaseError>() {
        @Override
        public BaseError createFromParcel(Parcel source) {
            return new BaseError(source);
        }

        @Override
        public BaseError[] newArray(int size) {
            return new BaseError[size];
        }
    };
}
