/*
 * Holds a message code and text from a response, carried through a Parcel as two strings, code
 * first. There are no accessors, so the package-private fields are reached directly from within
 * the package.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PPQMsgResponseEntity implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgCode);
        dest.writeString(msgText);
    }

    public PPQMsgResponseEntity() {
    }

    /**
     * Reads msgCode and then msgText, the order writeToParcel writes them.
     */
    protected PPQMsgResponseEntity(Parcel in) {
        msgCode = in.readString();
        msgText = in.readString();
    }

    public static final Creator<PPQMsgResponseEntity> CREATOR = new Creator<PPQMsgResponseEntity>() {
        @Override
        public PPQMsgResponseEntity createFromParcel(Parcel in) {
            return new PPQMsgResponseEntity(in);
        }

        @Override
        public PPQMsgResponseEntity[] newArray(int size) {
            return new PPQMsgResponseEntity[size];
        }
    };

    String msgCode;
    String msgText;
}
