package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A long video of the main video app that a material comes from: the video (tv) id, its album
 * id, its title and picture, and its web address for when the app is not installed.
 */
public class BaseLineVideoInfoEntity implements Parcelable {

    public static final Creator<BaseLineVideoInfoEntity> CREATOR = new Creator<BaseLineVideoInfoEntity>() {
        @Override
        public BaseLineVideoInfoEntity createFromParcel(Parcel in) {
            return new BaseLineVideoInfoEntity(in);
        }

        @Override
        public BaseLineVideoInfoEntity[] newArray(int size) {
            return new BaseLineVideoInfoEntity[size];
        }
    };

    private long id;
    private long fatherId;
    private String title;
    private String picUrl;
    private String pcwUrl;

    public BaseLineVideoInfoEntity() {
    }

    protected BaseLineVideoInfoEntity(Parcel in) {
        id = in.readLong();
        fatherId = in.readLong();
        title = in.readString();
        picUrl = in.readString();
        pcwUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fatherId);
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(pcwUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The video's id is its tv id. */
    public long getTvId() {
        return id;
    }

    public void setFatherId(long fatherId) {
        this.fatherId = fatherId;
    }

    /** The album id is the video's father id. */
    public long getAid() {
        return fatherId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProperTitle(String properTitle) {
        setTitle(properTitle);
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPcwUrl(String pcwUrl) {
        this.pcwUrl = pcwUrl;
    }

    /** The web page of the video. */
    public String getUrl() {
        return pcwUrl;
    }
}
