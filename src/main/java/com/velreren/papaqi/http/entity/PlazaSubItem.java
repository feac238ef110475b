/*
 * Pairs a name with a count and parcels them as a string followed by an int. It has no accessors,
 * so the fields are set only when the object is read from a Parcel.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlazaSubItem implements Parcelable{

    private String name;
    private int count;

    public PlazaSubItem() {
    }

    /**
     * Reads name and then count, the order writeToParcel writes them.
     */
    protected PlazaSubItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
    }

    public static final Creator<PlazaSubItem> CREATOR = new Creator<PlazaSubItem>() {
        @Override
        public PlazaSubItem createFromParcel(Parcel in) {
            return new PlazaSubItem(in);
        }

        @Override
        public PlazaSubItem[] newArray(int size) {
            return new PlazaSubItem[size];
        }
    };
}
