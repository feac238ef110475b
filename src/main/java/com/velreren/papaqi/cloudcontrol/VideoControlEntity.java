/*
 * Holds the single video download switch and parcels it as one byte, 1 for true and 0 for false,
 * reading any non-zero byte back as true.
 */
package com.velreren.papaqi.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoControlEntity implements Parcelable {

    /**
     * Starts false on a fresh instance; the parser sets it true when a video object lacks
     * downloadEnable.
     */
    private boolean downloadEnable;

    protected VideoControlEntity() {
    }

    protected VideoControlEntity(Parcel in) {
        downloadEnable = in.readByte() != 0;
    }

    public static final Creator<VideoControlEntity> CREATOR = new Creator<VideoControlEntity>() {
        @Override
        public VideoControlEntity createFromParcel(Parcel in) {
            return new VideoControlEntity(in);
        }

        @Override
        public VideoControlEntity[] newArray(int size) {
            return new VideoControlEntity[size];
        }
    };

    public boolean getDownloadEnable() {
        return downloadEnable;
    }

    public void setDownloadEnable(boolean downloadEnable) {
        this.downloadEnable = downloadEnable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (downloadEnable ? 1 : 0));
    }

}
