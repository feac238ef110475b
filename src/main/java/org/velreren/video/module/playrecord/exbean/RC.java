/*
 * Holds one play record as plain public fields and copies it through a Parcel field by field. The
 * Parcel constructor and writeToParcel must use the same order and the same types. toString prints
 * most fields under the short keys noted beside some declarations. Most strings start empty and
 * several indexes start at -1, so a freshly built record can be told apart from one holding real
 * zero values.
 */
package org.velreren.video.module.playrecord.exbean;

import android.os.Parcel;
import android.os.Parcelable;

public class RC implements Parcelable {
    public int keyType;
    /**
     * Starts at -1 rather than 0, and since the parcel carries it as an int, the -1 survives a
     * round trip.
     */
    public int sortIndex = -1;

    public String id = "";
    public String tvId = "";
    public String tag = "";
    public String subtitle = "";
    public int status = -1;
    public String remark = "";

    public String tvYear = "";
    public String sourceName = "";
    public String videoOrder = "";

    public String videoId = "";
    public String videoName = "";
    public long videoPlayTime;
    public long videoDuration;


    public String albumId = "";
    public String albumName = "";

    public long addtime;
    public int terminalId;
    public int channelId;

    public String userId = "";
    public String nextVideoUrl = "";
    public int allSet;
    public String nextTvid = "";
    public int isSeries;
    public int is3D;

    /**
     * The trailing comments give the key each field is printed under in toString; for example,
     * imageUrl appears as _img.
     */
    public String imageUrl = "";//_img
    public String sourceCode = "";//_sc
    public String tvFcs = "";//tvfcs
    public int pcIndex = -1;//_pc
    public int tPc= -1;//t_pc
    public int pcNext = -1;//_pc_next
    public int com= 1;//com

    public String ppsUrl = "";			//pps_url
    public String image220x124Url="";	//img220124
    public String image180x236Url="";	//img180236
    public String videoImageUrl="";
    public String ctype="";

    public RC(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including videoType and
     * enabled, which are declared further down. Every string field is overwritten here, and a
     * string written as null reads back as null, so the empty-string defaults hold only for
     * records built with the no-argument constructor.
     */
    protected RC(Parcel in) {
        id = in.readString();
        tvId = in.readString();
        tvYear = in.readString();
        sourceName = in.readString();
        videoOrder = in.readString();
        videoId = in.readString();
        videoName = in.readString();
        videoPlayTime = in.readLong();
        videoDuration = in.readLong();
        albumId = in.readString();
        albumName = in.readString();
        addtime = in.readLong();
        terminalId = in.readInt();
        channelId = in.readInt();
        userId = in.readString();
        nextVideoUrl = in.readString();
        allSet = in.readInt();
        nextTvid = in.readString();
        isSeries = in.readInt();
        is3D = in.readInt();
        // videoType sits between is3D and imageUrl in the stream, matching its write position
        // rather than where it is declared.
        videoType = in.readInt();
        imageUrl = in.readString();
        sourceCode = in.readString();
        tvFcs = in.readString();
        pcIndex = in.readInt();
        tPc = in.readInt();
        pcNext = in.readInt();
        com = in.readInt();
        ppsUrl = in.readString();
        image220x124Url = in.readString();
        image180x236Url = in.readString();
        videoImageUrl = in.readString();
        keyType = in.readInt();
        ctype = in.readString();
        // enabled travels as one byte, and any non-zero byte reads as true.
        enabled = in.readByte() != 0;
        sortIndex = in.readInt();
        tag = in.readString();
        subtitle = in.readString();
        status = in.readInt();
        remark = in.readString();
    }

    public static final Creator<RC> CREATOR = new Creator<RC>() {
        @Override
        public RC createFromParcel(Parcel in) {
            return new RC(in);
        }

        @Override
        public RC[] newArray(int size) {
            return new RC[size];
        }
    };

    /**
     * Lists the fields up to ctype; sortIndex, tag, subtitle, status, remark, videoType and
     * enabled are not printed.
     */
    @Override
    public String toString() {
        return "RC{" +
                "_img='" + imageUrl + '\'' +
                ", id='" + id + '\'' +
                ", tvId='" + tvId + '\'' +
                ", tvYear='" + tvYear + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", videoOrder='" + videoOrder + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", videoPlayTime=" + videoPlayTime +
                ", videoDuration=" + videoDuration +
                ", albumId='" + albumId + '\'' +
                ", albumName='" + albumName + '\'' +
                ", addtime=" + addtime +
                ", terminalId=" + terminalId +
                ", channelId=" + channelId +
                ", userId='" + userId + '\'' +
                ", nextVideoUrl='" + nextVideoUrl + '\'' +
                ", allSet=" + allSet +
                ", nextTvid='" + nextTvid + '\'' +
                ", isSeries=" + isSeries +
                ", is3D=" + is3D +
                ", _sc='" + sourceCode + '\'' +
                ", tvfcs='" + tvFcs + '\'' +
                ", _pc=" + pcIndex +
                ", t_pc=" + tPc +
                ", _pc_next=" + pcNext +
                ", com=" + com +
                ", pps_url='" + ppsUrl + '\'' +
                ", img220124='" + image220x124Url + '\'' +
                ", img180236='" + image180x236Url + '\'' +
                ", videoImageUrl='" + videoImageUrl + '\'' +
                ", keyType=" + keyType +
                ", ctype='" + ctype + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int videoType;

    /**
     * Private and without accessors in this class, so it is set only by reading a parcel and read
     * only when writing one.
     */
    private boolean enabled;

    /**
     * Writes 40 values. Each added field needs a write here and a read at the same position in the
     * Parcel constructor, or every value after it lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tvId);
        dest.writeString(tvYear);
        dest.writeString(sourceName);
        dest.writeString(videoOrder);
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeLong(videoPlayTime);
        dest.writeLong(videoDuration);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeLong(addtime);
        dest.writeInt(terminalId);
        dest.writeInt(channelId);
        dest.writeString(userId);
        dest.writeString(nextVideoUrl);
        dest.writeInt(allSet);
        dest.writeString(nextTvid);
        dest.writeInt(isSeries);
        dest.writeInt(is3D);
        dest.writeInt(videoType);
        dest.writeString(imageUrl);
        dest.writeString(sourceCode);
        dest.writeString(tvFcs);
        dest.writeInt(pcIndex);
        dest.writeInt(tPc);
        dest.writeInt(pcNext);
        dest.writeInt(com);
        dest.writeString(ppsUrl);
        dest.writeString(image220x124Url);
        dest.writeString(image180x236Url);
        dest.writeString(videoImageUrl);
        // keyType is declared first but written near the end, after videoImageUrl, so stream order
        // follows this method and not the declarations.
        dest.writeInt(keyType);
        dest.writeString(ctype);
        // enabled is packed into one byte as 1 or 0.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(sortIndex);
        dest.writeString(tag);
        dest.writeString(subtitle);
        dest.writeInt(status);
        dest.writeString(remark);
    }
}
