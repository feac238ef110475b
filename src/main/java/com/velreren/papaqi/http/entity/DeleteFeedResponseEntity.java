/*
 * Carries the result of a feed deletion, a feed id plus an error string, across Android components
 * as a Parcelable. Values cross a parcel as feedId then error and are read back in that order.
 * Only setters are exposed.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 删除feed的响应javabean
 */
public class DeleteFeedResponseEntity implements Parcelable{

    private long feedId;
    private String error;

    public DeleteFeedResponseEntity() {

    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.feedId);
        dest.writeString(this.error);
    }

    protected DeleteFeedResponseEntity(Parcel in) {
        this.feedId = in.readLong();
        this.error = in.readString();
    }

    public static final Creator<DeleteFeedResponseEntity> CREATOR = new Creator<DeleteFeedResponseEntity>() {
        public DeleteFeedResponseEntity createFromParcel(Parcel source) {
            return new DeleteFeedResponseEntity(source);
        }

        public DeleteFeedResponseEntity[] newArray(int size) {
            return new DeleteFeedResponseEntity[size];
        }
    };

    /**
     * Only feedId decides equality, so two results for the same feed with different error texts
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DeleteFeedResponseEntity that = (DeleteFeedResponseEntity) o;

        return feedId == that.feedId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit feedId into an int by XORing its high and low halves, matching equals,
        // which also looks only at feedId.
        return (int) (feedId ^ (feedId >>> 32));
    }

    @Override
    public String toString() {
        return "DeleteFeedResponseEntity{"
                + "feedId=" + feedId
                + ", error='" + error + '\''
                + '}';
    }
}
