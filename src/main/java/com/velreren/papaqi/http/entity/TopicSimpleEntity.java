/*
 * Holds a topic's name, id, description and creation time, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the four fields
 * in the same order (string, long, string, long), or values land in the wrong fields.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicSimpleEntity implements Parcelable {

    private String topicName;
    private long topicId;
    private String topicDesc;
    private long createTime;

    public TopicSimpleEntity() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, so adding a field means
     * changing both methods together.
     */
    protected TopicSimpleEntity(Parcel in) {
        topicName = in.readString();
        topicId = in.readLong();
        topicDesc = in.readString();
        createTime = in.readLong();
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicName);
        dest.writeLong(topicId);
        dest.writeString(topicDesc);
        dest.writeLong(createTime);
    }

    /**
     * Android looks up this static field to rebuild entities from a parcel; newArray returns an
     * array of nulls of the given size.
     */
    public static final Parcelable.Creator<TopicSimpleEntity> CREATOR = new Parcelable
            .Creator<TopicSimpleEntity>() {
        @Override
        public TopicSimpleEntity createFromParcel(Parcel source) {
            return new TopicSimpleEntity(source);
        }

        @Override
        public TopicSimpleEntity[] newArray(int size) {
            return new TopicSimpleEntity[size];
        }
    };
}
