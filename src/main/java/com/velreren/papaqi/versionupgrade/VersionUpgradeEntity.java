package com.velreren.papaqi.versionupgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offered upgrade: type 0 none, 1 the user may choose, 2 forced; the version, the message to
 * show, and the package's address and MD5.
 */
public class VersionUpgradeEntity implements Parcelable {

    public static final Creator<VersionUpgradeEntity> CREATOR = new Creator<VersionUpgradeEntity>() {
        @Override
        public VersionUpgradeEntity createFromParcel(Parcel in) {
            return new VersionUpgradeEntity(in);
        }

        @Override
        public VersionUpgradeEntity[] newArray(int size) {
            return new VersionUpgradeEntity[size];
        }
    };

    private int type;
    private String msg;
    private String targetVersion;
    private String url;
    private int notifyTimes;
    private String md5;
    private String task;

    public VersionUpgradeEntity() {
    }

    protected VersionUpgradeEntity(Parcel in) {
        type = in.readInt();
        msg = in.readString();
        targetVersion = in.readString();
        url = in.readString();
        notifyTimes = in.readInt();
        md5 = in.readString();
        task = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(msg);
        dest.writeString(targetVersion);
        dest.writeString(url);
        dest.writeInt(notifyTimes);
        dest.writeString(md5);
        dest.writeString(task);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNotifyTimes(int notifyTimes) {
        this.notifyTimes = notifyTimes;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
