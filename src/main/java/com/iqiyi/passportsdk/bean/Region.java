package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A country or area calling code: shown name, code (without "+") and pinyin for the index. */
public class Region implements Parcelable {
    public String name;
    public String code;
    public String pinyin;

    public Region(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public Region(String name, String code, String pinyin) {
        this(name, code);
        this.pinyin = pinyin;
    }

    // The picked region travels back to the login pages as the "region" extra.
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(pinyin);
    }
}
