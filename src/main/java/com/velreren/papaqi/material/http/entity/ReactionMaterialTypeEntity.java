/*
 * Holds one material category, made of an id, a name and a code, and makes it Parcelable. The
 * three fields are written in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.velreren.papaqi.material.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 素材分类 实体属性
 */
public class ReactionMaterialTypeEntity implements Parcelable {
    public static final Parcelable.Creator<ReactionMaterialTypeEntity> CREATOR = new Parcelable.Creator<ReactionMaterialTypeEntity>() {
        @Override
        public ReactionMaterialTypeEntity createFromParcel(Parcel source) {
            return new ReactionMaterialTypeEntity(source);
        }

        @Override
        public ReactionMaterialTypeEntity[] newArray(int size) {
            return new ReactionMaterialTypeEntity[size];
        }
    };
    /**
     * Category id, written first to the Parcel and read back first.
     */
    private long id;
    //分类名称
    private String name;
    // 分类code
    private String code;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name and code in that order. The constructor must read them as long, string
        // and string in exactly this sequence.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
    }

    public ReactionMaterialTypeEntity() {
    }

    protected ReactionMaterialTypeEntity(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.code = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
