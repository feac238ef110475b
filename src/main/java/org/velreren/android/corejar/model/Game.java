/*
 * Holds the details of one downloadable app or game and makes it a Parcelable so it can pass
 * between Android components. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel wrote them, and CREATOR is the hook Android uses to call that constructor.
 */
package org.velreren.android.corejar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Game implements Parcelable {
    public String qipu_id;
    public String appGiftId;
    public String appName;
    public String appDownloadUrl;
    public String appImgaeUrl;
    public String appPackageName;
    public long appPackageSize;
    // app版本名
    public String appVersionName;
    // app版本号
    public int appVersionCode;
    public String appType;
    public String md5;
    public String appPath;
    public String h5Url;
    public String recomType;
    public String tunnelData;
    public String taskid;
    public int exitShowInstall;

    /**
     * Leaves every field at its default, null or 0, for callers to fill by assignment.
     */
    public Game() {

    }

    /**
     * The read order must match writeToParcel field for field. h5Url comes last here although it
     * is declared earlier, and moving any read shifts every value after it.
     */
    public Game(Parcel in) {
        qipu_id = in.readString();
        appGiftId = in.readString();
        appName = in.readString();
        appDownloadUrl = in.readString();
        appImgaeUrl = in.readString();
        appPackageName = in.readString();
        appPackageSize = in.readLong();
        appVersionName = in.readString();
        appVersionCode = in.readInt();
        appType = in.readString();
        md5 = in.readString();
        appPath = in.readString();
        recomType = in.readString();
        tunnelData = in.readString();
        taskid = in.readString();
        exitShowInstall = in.readInt();
        h5Url = in.readString();

    }

    /**
     * Zero tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qipu_id);
        dest.writeString(appGiftId);
        dest.writeString(appName);
        dest.writeString(appDownloadUrl);
        dest.writeString(appImgaeUrl);
        dest.writeString(appPackageName);
        dest.writeLong(appPackageSize);
        dest.writeString(appVersionName);
        dest.writeInt(appVersionCode);
        dest.writeString(appType);
        dest.writeString(md5);
        dest.writeString(appPath);
        dest.writeString(recomType);
        dest.writeString(tunnelData);
        dest.writeString(taskid);
        dest.writeInt(exitShowInstall);
        // Written last to match the final read in the Parcel constructor.
        dest.writeString(h5Url);

    }

    /**
     * Android finds this through a public static field that must be named CREATOR, and uses it to
     * rebuild a Game from a Parcel.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {

        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            // The array holds nulls until the platform fills each slot.
            return new Game[size];
        }

    };

}
