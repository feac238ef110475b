/*
 * Holds the three comment switches, starting with input box and fake write on and audit off, and
 * parcels them as one byte each in the order input box, audit, fake write.
 */
package com.velreren.papaqi.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentControlEntity implements Parcelable {

    private boolean inputBoxEnable = true;

    private boolean auditStrategyEnable = false;

    private boolean fakeWriteEnable = true;

    /**
     * Protected, so CloudControlEntity in this package can build one that keeps the field
     * defaults.
     */
    protected CommentControlEntity() {
    }

    /**
     * Any non-zero byte reads as true; the read order must mirror writeToParcel or the flags swap.
     */
    protected CommentControlEntity(Parcel in) {
        inputBoxEnable = in.readByte() != 0;
        auditStrategyEnable = in.readByte() != 0;
        fakeWriteEnable = in.readByte() != 0;
    }

    public static final Creator<CommentControlEntity> CREATOR = new Creator<CommentControlEntity>() {
        @Override
        public CommentControlEntity createFromParcel(Parcel in) {
            return new CommentControlEntity(in);
        }

        @Override
        public CommentControlEntity[] newArray(int size) {
            return new CommentControlEntity[size];
        }
    };

    public boolean getInputBoxEnable() {
        return inputBoxEnable;
    }

    public void setInputBoxEnable(boolean inputBoxEnable) {
        this.inputBoxEnable = inputBoxEnable;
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
        // Each flag becomes 1 or 0, three bytes per entity.
        dest.writeByte((byte) (inputBoxEnable ? 1 : 0));
        dest.writeByte((byte) (auditStrategyEnable ? 1 : 0));
        dest.writeByte((byte) (fakeWriteEnable ? 1 : 0));
    }

}
