/*
 * Holds one material search hit: preview and video URLs, ids, a hot score, uploader details and
 * the video's size and duration. writeToParcel and the Parcel constructor handle the fields in one
 * fixed order. SearchMaterialResultEntity rebuilds its item list through CREATOR.
 */
package com.velreren.papaqi.search.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索素材结果条目实体
 */

public class SearchMaterialItemEntity implements Parcelable {
    private String picUrl;
    private String description;
    private long materialId;
    private long qipuId;
    /**
     * Read as a double from the JSON "hot" by SearchMaterialResultParser.
     */
    private double hot;
    private long uid;
    /**
     * The parser fills this from the JSON key "nickName", spelled with a capital N.
     */
    private String nickname;
    private String icon;
    private String videoUrl;
    /**
     * Kept separately from description: the material parser stores both and does not fall back
     * from one to the other.
     */
    private String hlDescription;
    /**
     * The file size and duration are stored as ints, so JSON values beyond the int range cannot be
     * held here.
     */
    private int videoFileSize;
    private int videoDuration;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order on the wire: two strings, two longs, a double, a long, four strings, then two
        // ints; the Parcel constructor must read them in the same order.
        dest.writeString(this.picUrl);
        dest.writeString(this.description);
        dest.writeLong(this.materialId);
        dest.writeLong(this.qipuId);
        dest.writeDouble(this.hot);
        dest.writeLong(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.videoUrl);
        dest.writeString(this.hlDescription);
        dest.writeInt(this.videoFileSize);
        dest.writeInt(this.videoDuration);
    }

    /**
     * Lets SearchMaterialResultParser create an empty item and fill it through the setters.
     */
    public SearchMaterialItemEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a type or order mismatch shifts
     * every later read.
     */
    protected SearchMaterialItemEntity(Parcel in) {
        this.picUrl = in.readString();
        this.description = in.readString();
        this.materialId = in.readLong();
        this.qipuId = in.readLong();
        this.hot = in.readDouble();
        this.uid = in.readLong();
        this.nickname = in.readString();
        this.icon = in.readString();
        this.videoUrl = in.readString();
        this.hlDescription = in.readString();
        this.videoFileSize = in.readInt();
        this.videoDuration = in.readInt();
    }

    /**
     * SearchMaterialResultEntity passes this to createTypedArrayList to rebuild its items.
     */
    public static final Parcelable.Creator<SearchMaterialItemEntity> CREATOR = new Parcelable.Creator<SearchMaterialItemEntity>() {
        @Override
        public SearchMaterialItemEntity createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public SearchMaterialItemEntity[] newArray(int size) {
            return createItemArray(size);
        }

        public SearchMaterialItemEntity createItem(Parcel source) {
            return new SearchMaterialItemEntity(source);
        }

        public SearchMaterialItemEntity[] createItemArray(int size) {
            return new SearchMaterialItemEntity[size];
        }
    };

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getQipuId() {
        return qipuId;
    }

    public void setQipuId(long qipuId) {
        this.qipuId = qipuId;
    }

    /**
     * hot, uid, nickname and icon have setters but no getters, so once set they leave this object
     * only through parceling.
     */
    public void setHot(double hot) {
        this.hot = hot;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHlDescription() {
        return hlDescription;
    }

    public void setHlDescription(String hlDescription) {
        this.hlDescription = hlDescription;
    }

    public int getVideoFileSize() {
        return videoFileSize;
    }

    public void setVideoFileSize(int videoFileSize) {
        this.videoFileSize = videoFileSize;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
}
