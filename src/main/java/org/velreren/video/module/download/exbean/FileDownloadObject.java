package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file to download: its url (which is also its id), the file name and the path to save it to,
 * with the download's settings.
 */
public class FileDownloadObject implements Parcelable {
    private final String id;
    private final String fileName;
    private String downloadPath;
    private long fileSize;
    public DownloadConfig mDownloadConfig;

    public FileDownloadObject(String url, String fileName, String downloadPath) {
        this.id = url;
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    protected FileDownloadObject(Parcel in) {
        id = in.readString();
        fileName = in.readString();
        downloadPath = in.readString();
        fileSize = in.readLong();
        mDownloadConfig = (DownloadConfig) in.readSerializable();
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
