/*
 * Push message payload made Parcelable: a title, a second title field, body text, an image url and
 * a nested MihoJumpData. writeToParcel and the Parcel constructor share the order title, titleCf,
 * content, extInfo, imageUrl. titleCf has a getter but no setter, so only the Parcel constructor
 * fills it.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MihoPushData implements Parcelable {

    private String title;
    private String titleCf;
    private String content;
    private MihoJumpData extInfo;
    private String imageUrl;

    public MihoPushData() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.titleCf);
        dest.writeString(this.content);
        // The flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. writeParcelable stores the class
        // name with the object, or a null marker when extInfo is null.
        dest.writeParcelable(this.extInfo, 1);
        dest.writeString(this.imageUrl);
    }

    /**
     * Must read in the order writeToParcel writes, with extInfo in fourth place.
     */
    protected MihoPushData(Parcel in) {
        this.title = in.readString();
        this.titleCf = in.readString();
        this.content = in.readString();
        // Uses MihoJumpData's class loader so the nested class can be found. A null written on the
        // other side comes back as null.
        this.extInfo = in.readParcelable(MihoJumpData.class.getClassLoader());
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<MihoPushData> CREATOR = new Parcelable.Creator<MihoPushData>() {
        @Override
        public MihoPushData createFromParcel(Parcel source) {
            return new MihoPushData(source);
        }

        @Override
        public MihoPushData[] newArray(int size) {
            return new MihoPushData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleCf() {
        return titleCf;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public MihoJumpData getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(MihoJumpData extInfo) {
        this.extInfo = extInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "MihoPushData{" +
                "title='" + title + '\'' +
                ", title_cf='" + titleCf + '\'' +
                ", content='" + content + '\'' +
                ", extInfo=" + extInfo +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }


}
