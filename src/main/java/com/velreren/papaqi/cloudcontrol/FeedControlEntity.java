/*
 * Holds the three feed switches, input box, audit strategy and fake write, with a getter and a
 * setter for each, and parcels them as one byte apiece in that order.
 */
package com.velreren.papaqi.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedControlEntity implements Parcelable {

    /**
     * No initialisers, so a fresh instance has every flag false, unlike CommentControlEntity,
     * whose input box and fake write start true.
     */
    private boolean inputBoxEnable;

    private boolean auditStrategyEnable ;

    private boolean fakeWriteEnable;

    protected FeedControlEntity() {
    }

    /**
     * Reads three bytes, non-zero meaning true, in the order writeToParcel writes them.
     */
    protected FeedControlEntity(Parcel in) {
        inputBoxEnable = in.readByte() != 0;
        auditStrategyEnable = in.readByte() != 0;
        fakeWriteEnable = in.readByte() != 0;
    }

    public static final Creator<FeedControlEntity> CREATOR = new Creator<FeedControlEntity>() {
        @Override
        public FeedControlEntity createFromParcel(Parcel in) {
            return new FeedControlEntity(in);
        }

        @Override
        public FeedControlEntity[] newArray(int size) {
            return new FeedControlEntity[size];
        }
    };

    public boolean getInputBoxEnable() {
        return inputBoxEnable;
    }

    public void setInputBoxEnable(boolean inputBoxEnable) {
        this.inputBoxEnable = inputBoxEnable;
    }

    public boolean getAuditStrategyEnable() {
        return auditStrategyEnable;
    }

    public void setAuditStrategyEnable(boolean auditStrategyEnable) {
        this.auditStrategyEnable = auditStrategyEnable;
    }

    public boolean getFakeWriteEnable() {
        return fakeWriteEnable;
    }

    public void setFakeWriteEnable(boolean fakeWriteEnable) {
        this.fakeWriteEnable = fakeWriteEnable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0; CloudControlEntity places these three bytes first in its
        // parcel.
        dest.writeByte((byte) (inputBoxEnable ? 1 : 0));
        dest.writeByte((byte) (auditStrategyEnable ? 1 : 0));
        dest.writeByte((byte) (fakeWriteEnable ? 1 : 0));
    }

}
