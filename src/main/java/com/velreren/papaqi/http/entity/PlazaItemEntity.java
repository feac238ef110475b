/*
 * One plaza section, holding a title, time, type, cover, link, sort value, subtitle and a list of
 * FeedDetailEntity. The whole section is parceled with the feeds last, and each feed uses
 * FeedDetailEntity's own parcel format. Both constructors create the feed list, so getFeeds never
 * returns null.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlazaItemEntity implements Parcelable{
   private String title;
   private long time;
   private int type;
   private String cover;
   private String link;
   private int sort;
   private String subtitle;
   private List<FeedDetailEntity> feeds;

    public PlazaItemEntity() {
        feeds = new ArrayList<FeedDetailEntity>();
    }

    /**
     * Reads the scalar fields in writeToParcel's order and then the feeds. Each feed is rebuilt
     * through FeedDetailEntity.CREATOR, so a mismatch inside that class breaks this read as well.
     */
    protected PlazaItemEntity(Parcel in) {
        feeds =  new ArrayList<FeedDetailEntity>();
        title = in.readString();
        time = in.readLong();
        type = in.readInt();
        cover = in.readString();
        link = in.readString();
        sort = in.readInt();
        subtitle = in.readString();
        in.readTypedList(feeds,FeedDetailEntity.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeString(link);
        dest.writeInt(sort);
        dest.writeString(subtitle);
        dest.writeTypedList(feeds);
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns the live list, which callers add feeds to directly because there is no setter.
     */
    public List<FeedDetailEntity> getFeeds() {
        return feeds;
    }

    public static final Creator<PlazaItemEntity> CREATOR = new Creator<PlazaItemEntity>() {
        @Override
        public PlazaItemEntity createFromParcel(Parcel in) {
            return new PlazaItemEntity(in);
        }

        @Override
        public PlazaItemEntity[] newArray(int size) {
            return new PlazaItemEntity[size];
        }
    };

}
