/*
 * Parcelable carrier for download requests and results sent through the AIDL interface, holding a
 * task type, one or several download objects, file names, save path, title, status, error code and
 * an extras bundle. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so both must be changed together. The tag field is never parcelled, so it is
 * present only within the process that set it.
 */
package com.iqiyi.video.download.filedownload.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 文件下载封装类
 *
 */
public class FileDownloadExBean implements Parcelable{
    /**
     * Raw Creator whose two methods delegate to the typed helpers below, which build the bean from
     * a Parcel or allocate an array.
     */
    public static final Creator<FileDownloadExBean> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public FileDownloadExBean readFromParcel(Parcel in) {
            return new FileDownloadExBean(in);
        }


        public FileDownloadExBean[] createArray(int size) {
            return new FileDownloadExBean[size];
        }
    };
    public int type;
    public FileDownloadObject downloadObject;
    public List<FileDownloadObject> downloadObjects;
    public List<String> fileNames;
    public String savePath;
    public int status;
    public int errorCode;
    public String title;
    public Bundle extras;
    /**
     * Not written to the Parcel, so it arrives as null on the other side of an IPC call.
     */
    public Object tag;

    public FileDownloadExBean(){}

    public FileDownloadExBean(int type){
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Read order must match writeToParcel: type, downloadObject, downloadObjects, fileNames,
     * savePath, title, status, errorCode, extras; a swapped pair would shift every later field.
     */
    protected FileDownloadExBean(Parcel in) {
        this.type = in.readInt();
        this.downloadObject = in.readParcelable(FileDownloadObject.class.getClassLoader());
        // readArrayList returns an ArrayList, and a null list written by writeList reads back as
        // null.
        this.downloadObjects = in.readArrayList(FileDownloadObject.class.getClassLoader());
        this.fileNames = in.readArrayList(String.class.getClassLoader());
        this.savePath = in.readString();
        this.title = in.readString();
        this.status = in.readInt();
        this.errorCode = in.readInt();
        // The app's class loader lets custom Parcelables inside extras unparcel here.
        this.extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.downloadObject, flags);
        // writeList writes each element by its runtime type, so the list must hold only parcelable
        // values such as FileDownloadObject.
        dest.writeList(this.downloadObjects);
        dest.writeList(this.fileNames);
        dest.writeString(this.savePath);
        dest.writeString(this.title);
        dest.writeInt(this.status);
        dest.writeInt(this.errorCode);
        dest.writeBundle(this.extras);
    }
}
