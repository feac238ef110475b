package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file to download: its url (which is also its id), the file name and the path to save it to,
 * with the download's settings. As a queue item it is downloaded into its path plus ".tmp".
 */
public class FileDownloadObject implements Parcelable, DownloadItem {
    private final String id;
    private final String fileName;
    private String downloadPath;
    private long fileSize;
    public DownloadConfig mDownloadConfig;
    private String downloadUrl;
    private long completeSize;
    private long speed;
    private String errorCode;
    private int status;

    public FileDownloadObject(String url, String fileName, String downloadPath) {
        this.id = url;
        this.downloadUrl = url;
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    protected FileDownloadObject(Parcel in) {
        id = in.readString();
        fileName = in.readString();
        downloadPath = in.readString();
        fileSize = in.readLong();
        mDownloadConfig = (DownloadConfig) in.readSerializable();
        downloadUrl = id;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public long getFileSzie() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The settings; the defaults when none were given. */
    public DownloadConfig getDownloadConfig() {
        if (mDownloadConfig == null) {
            mDownloadConfig = new DownloadConfig();
        }
        return mDownloadConfig;
    }

    public boolean isAllowInMobile() {
        return getDownloadConfig().allowedInMobile;
    }

    @Override
    public String getDownloadingPath() {
        return downloadPath + ".tmp";
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    @Override
    public boolean recoverToDoStatus() {
        status = 0;
        return true;
    }

    @Override
    public String getSaveDir() {
        return downloadPath == null ? null : new File(downloadPath).getParent();
    }

    @Override
    public ScheduleBean getScheduleBean() {
        ScheduleBean bean = new ScheduleBean();
        bean.allowDownloadInMobile = isAllowInMobile();
        return bean;
    }

    @Override
    public long getCompleteSize() {
        return completeSize;
    }

    @Override
    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    @Override
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    @Override
    public int getNeeddel() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileName);
        dest.writeString(downloadPath);
        dest.writeLong(fileSize);
        dest.writeSerializable(mDownloadConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadObject> CREATOR = new Creator<FileDownloadObject>() {
        @Override
        public FileDownloadObject createFromParcel(Parcel in) {
            return new FileDownloadObject(in);
        }

        @Override
        public FileDownloadObject[] newArray(int size) {
            return new FileDownloadObject[size];
        }
    };

    /**
     * How a file is downloaded: the business type, whether mobile networks may be used, and how
     * the file is verified (verifyWay, against verifySign) and unpacked.
     */
    public static class DownloadConfig implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        public int type;
        public boolean allowedInMobile = true;
        public boolean needVerify;
        public int verifyWay;
        public String verifySign;
        public boolean supportUnzip;
    }
}
