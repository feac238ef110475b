package com.iqiyi.x_imsdk.core.entity.model;

import android.os.Parcel;

/**
 * An image message: where the image and its thumbnail are, and its size.
 */
public class ImageModel extends BaseModel {

    private String url;
    private String name;
    private String md5;
    private String extension;
    private int width;
    private int height;
    private long size;
    private String thumbPath;
    private String filePath;

    public ImageModel() {
    }

    protected ImageModel(Parcel in) {
        url = in.readString();
        name = in.readString();
        md5 = in.readString();
        extension = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        thumbPath = in.readString();
        filePath = in.readString();
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(md5);
        dest.writeString(extension);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(thumbPath);
        dest.writeString(filePath);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "ImageModel{url=" + url + ", w=" + width + ", h=" + height + ", size=" + size + "}";
    }
}
