/*
 * Holds one APK download's state (id, URL, sizes, status, paths, extra params) and exposes it
 * through the DownloadItem accessors. Its public fields are read and set directly or through those
 * setters while the download runs. The object crosses process or component boundaries as a
 * Parcelable: writeToParcel emits a fixed field order that the package-private Parcel constructor
 * reads back in the same sequence. Save and in-progress paths are both derived from fileAbsPath.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugLog;

public class DownloadAPK implements Parcelable ,DownloadItem{

    public String id;
    public String name;
    public String downloadUrl;
    public String errorCode;
    public long fileSize;
    public long completeSize;
    public int status;
    public String packageName;
    public String fileAbsPath;
    /**
     * Defaults to an empty string rather than null.
     */
    public String fid = "";
    /**
     * Starts at -1 until a download way is set.
     */
    public int downloadWay = -1;
    public int needDel = 0;
    public int apkType;
    public long speed;//下载速度
    public String version;//版本号
    /**
     * Values must be Serializable so that Parcel.writeMap can write them; the map is rebuilt with
     * readHashMap on the receiving side.
     */
    public HashMap<String,Serializable> params = new HashMap<String,Serializable>();

    public DownloadAPK(){
        
    }

    /**
     * Field order must mirror writeToParcel exactly; adding a field means adding it at the same
     * position on both sides.
     */
    DownloadAPK(Parcel in) {
        id = in.readString();
        name = in.readString();
        downloadUrl = in.readString();
        errorCode = in.readString();
        fileSize = in.readLong();
        completeSize = in.readLong();
        status = in.readInt();
        packageName = in.readString();
        fileAbsPath = in.readString();
        fid = in.readString();
        downloadWay = in.readInt();
        apkType = in.readInt();
        speed = in.readLong();
        version = in.readString();
        // Map values are resolved with this class's own class loader.
        params = in.readHashMap(getClass().getClassLoader());
    }

    /**
     * Raw Creator: createFromParcel delegates to fromParcel and newArray to newTypedArray, so both
     * return DownloadAPK instances typed as Object.
     */
    public static final Creator<DownloadAPK> CREATOR = new Creator() {
        public DownloadAPK fromParcel(Parcel in) {
            return new DownloadAPK(in);
        }

        public DownloadAPK[] newTypedArray(int size) {
            return new DownloadAPK[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTypedArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(downloadUrl);
        dest.writeString(errorCode);
        dest.writeLong(fileSize);
        dest.writeLong(completeSize);
        dest.writeInt(status);
        dest.writeString(packageName);
        dest.writeString(fileAbsPath);
        dest.writeString(fid);
        dest.writeInt(downloadWay);
        dest.writeInt(apkType);
        dest.writeLong(speed);
        dest.writeString(version);
        dest.writeMap(params);
    }

    @Override
    public String getId() {
        return id;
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
    public int getNeeddel() {
        return needDel;
    }

    /**
     * Returns the parent directory of fileAbsPath, or null when the path is null. For example,
     * "/sdcard/apk/a.apk" gives "/sdcard/apk", while a bare "a.apk" has no parent, so
     * File.getParent returns null.
     */
    @Override
    public String getSaveDir() {
        String mPath = null;
        if(fileAbsPath != null){
            File file = new File(fileAbsPath);
            mPath = file.getParent();
            DebugLog.log("DownloadAPK", "DownloadAPK:getSaveDir->mPath:",mPath);
        }
        return mPath;
    }

    @Override
    public boolean recoverToDoStatus() {
        return true;
    }

    @Override
    public long getCompleteSize() {
        return completeSize;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public ScheduleBean getScheduleBean() {
        return null;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String getDownloadPath() {
        // The same fileAbsPath serves as both the final path and the in-progress path returned by
        // getDownloadingPath.
        return fileAbsPath;
    }

    @Override
    public long getFileSzie() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    @Override
    public String getFileName() {
        return name;
    }

    @Override
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public String getDownloadingPath() {
        return fileAbsPath;
    }

    /**
     * Uses Object.clone, which copies fields shallowly, so params is shared with the copy. If
     * cloning is refused, this instance itself is returned instead of a copy.
     */
    @Override
    public Object clone() {
        DownloadAPK cloneapk = null;
        try {
            cloneapk = (DownloadAPK) super.clone();
        } catch (CloneNotSupportedException e) {
            cloneapk = this;
        }
        return cloneapk;
    }

    @Override
    public String toString() {
        // fileSize is printed under the label totalSize.
        return "DownloadAPK{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", totalSize=" + fileSize +
                ", completeSize=" + completeSize +
                ", status=" + status +
                ", packageName='" + packageName + '\'' +
                ", fileAbsPath='" + fileAbsPath + '\'' +
                ", fid='" + fid + '\'' +
                ", downloadWay=" + downloadWay +
                ", mNeedDel=" + needDel +
                ", apktype=" + apkType +
                ", speed=" + speed +
                ", version='" + version + '\'' +
                ", params=" + params +
                '}';
    }
}
