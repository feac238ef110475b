package com.velreren.papaqi.userpage.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A user as the user pages show it. */
public class UserInfoEntity implements Parcelable {

    public static final Creator<UserInfoEntity> CREATOR = new Creator<UserInfoEntity>() {
        @Override
        public UserInfoEntity createFromParcel(Parcel in) {
            return new UserInfoEntity(in);
        }

        @Override
        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };

    private long uid;
    private String nickName;
    private String icon;
    private int gender;
    private String selfIntro;

    public UserInfoEntity() {
    }

    protected UserInfoEntity(Parcel in) {
        uid = in.readLong();
        nickName = in.readString();
        icon = in.readString();
        gender = in.readInt();
        selfIntro = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(nickName);
        dest.writeString(icon);
        dest.writeInt(gender);
        dest.writeString(selfIntro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNickname(String nickname) {
        setNickName(nickname);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSelfIntro() {
        return selfIntro;
    }

    public void setSelfIntro(String selfIntro) {
        this.selfIntro = selfIntro;
    }
}
