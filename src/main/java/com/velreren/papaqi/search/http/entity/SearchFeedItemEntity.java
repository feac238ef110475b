/*
 * Holds one feed search hit (id, title, description and thumbnail) and carries it across Parcels.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order, and CREATOR sends
 * unparceling to that constructor.
 */
package com.velreren.papaqi.search.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索 feed 结果条目实体
 */

public class SearchFeedItemEntity implements Parcelable {
    /**
     * Filled from the JSON "feedId" by SearchFeedResultParser.
     */
    private long feedId;
    /**
     * Holds the highlighted title when the server sent one, otherwise the plain title, as chosen
     * by the parser.
     */
    private String title;
    private String description;
    private String thumbnail;

    /**
     * The no-argument constructor lets SearchFeedResultParser build an item and fill it through
     * the setters.
     */
    public SearchFeedItemEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one long followed by three strings; the constructor below must read them in
        // exactly this order, or every later field is misread.
        dest.writeLong(this.feedId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.thumbnail);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected SearchFeedItemEntity(Parcel in) {
        this.feedId = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.thumbnail = in.readString();
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Parcelable requires this static field named CREATOR; code that rebuilds items from a Parcel
     * calls it.
     */
    public static final Parcelable.Creator<SearchFeedItemEntity> CREATOR = new Parcelable.Creator<SearchFeedItemEntity>() {
        // 实现从source中创建出类的实例的功能
        @Override
        public SearchFeedItemEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public SearchFeedItemEntity[] newArray(int i) {
            // 创建指定长度的原始对象数组
            return createEntityArray(i);
        }

        public SearchFeedItemEntity createEntity(Parcel in) {
            return new SearchFeedItemEntity(in);
        }

        public SearchFeedItemEntity[] createEntityArray(int i) {
            return new SearchFeedItemEntity[i];
        }

    };
}
