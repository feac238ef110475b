/*
 * Holds one user search hit: a numeric id, an id string, nickname, icon, self introduction and a
 * follow value. writeToParcel and the Parcel constructor handle the fields in one fixed order.
 * CREATOR routes unparceling to that constructor and is used when a result's item list is rebuilt.
 */
package com.velreren.papaqi.search.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索用户结果条目实体
 */

public class SearchUserItemEntity implements Parcelable {
    private long uid;
    /**
     * Holds the highlighted id string when the server sent one, otherwise the plain one, as chosen
     * by SearchUserResultParser.
     */
    private String uidStr;
    /**
     * Chosen the same way as uidStr: the highlighted nickname first, the plain one if that is
     * empty.
     */
    private String nickname;
    private String icon;
    private String selfIntroduction;
    /**
     * Copied as an int from the JSON "follow"; this class attaches no meaning to its values.
     */
    private int follow;

    /**
     * Lets SearchUserResultParser create an empty item and fill it through the setters.
     */
    public SearchUserItemEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a long, four strings, then an int; the Parcel constructor must read the same
        // sequence.
        dest.writeLong(this.uid);
        dest.writeString(this.uidStr);
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.selfIntroduction);
        dest.writeInt(this.follow);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected SearchUserItemEntity(Parcel in) {
        this.uid = in.readLong();
        this.uidStr = in.readString();
        this.nickname = in.readString();
        this.icon = in.readString();
        this.selfIntroduction = in.readString();
        this.follow = in.readInt();
    }

    /**
     * SearchUserResultEntity passes this to createTypedArrayList when it rebuilds its item list.
     */
    public static final Parcelable.Creator<SearchUserItemEntity> CREATOR = new Parcelable.Creator<SearchUserItemEntity>() {
        @Override
        public SearchUserItemEntity createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public SearchUserItemEntity[] newArray(int size) {
            return createItemArray(size);
        }

        public SearchUserItemEntity createItem(Parcel source) {
            return new SearchUserItemEntity(source);
        }

        public SearchUserItemEntity[] createItemArray(int size) {
            return new SearchUserItemEntity[size];
        }
    };

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUidStr() {
        return uidStr;
    }

    public void setUidStr(String uidStr) {
        this.uidStr = uidStr;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSelfIntroduction() {
        return selfIntroduction;
    }

    public void setSelfIntroduction(String selfIntroduction) {
        this.selfIntroduction = selfIntroduction;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }
}
