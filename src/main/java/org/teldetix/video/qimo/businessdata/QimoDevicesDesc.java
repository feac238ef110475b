/*
 * Parcelable description of a device whose identity is its uuid alone. equals, hashCode and
 * compareTo all read only uuid, so two descriptors with the same uuid but a different name or
 * connection state count as equal and sort together. The Parcel constructor reads the nine fields
 * in exactly the order writeToParcel writes them. The CREATOR field rebuilds instances through
 * that constructor.
 */
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.ParcelTool;

public class QimoDevicesDesc implements Parcelable, Comparable {

    /**
     * These defaults apply to instances made with the no-argument constructor; the Parcel
     * constructor overwrites every one of them.
     */
    public boolean connected = false;
    public int type = -1;
    public String uuid = "";
    public String name = "";
    public String maInfo = "noMaInfo";
    public String icon = "";
    public String pop = "";
    public String extra = "";
    /**
     * Travels through the parcel but is left out of equality and toString.
     */
    protected long timestamp = 0;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable casts its argument, so a non-QimoDevicesDesc argument throws
        // ClassCastException and null throws NullPointerException.
        return compareByUuid((QimoDevicesDesc) another);
    }

    public QimoDevicesDesc() {
    }

    /**
     * The read order must match writeToParcel field for field. Any reordering or added field on
     * one side shifts every later value.
     */
    protected QimoDevicesDesc(Parcel in) {
        connected = ParcelTool.readBooleanFromParcel(in);
        type = in.readInt();
        uuid = in.readString();
        name = in.readString();
        maInfo = in.readString();
        icon = in.readString();
        pop = in.readString();
        extra = in.readString();
        timestamp = in.readLong();
    }

    public static final Creator<QimoDevicesDesc> CREATOR = new Creator<QimoDevicesDesc>() {
        @Override
        public QimoDevicesDesc createFromParcel(Parcel in) {
            return new QimoDevicesDesc(in);
        }

        @Override
        public QimoDevicesDesc[] newArray(int size) {
            return new QimoDevicesDesc[size];
        }
    };



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass() rather than instanceof means a subclass instance is never
        // equal to a base instance with the same uuid.
        if (o == null || getClass() != o.getClass()) return false;

        QimoDevicesDesc desc = (QimoDevicesDesc) o;

        return uuid.equals(desc.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public int compareByUuid(QimoDevicesDesc another) {
        return uuid.compareTo(another.uuid);
    }

    @Override
    public String toString() {
        // maInfo, extra and timestamp are not included.
        return "QimoDevicesDesc [uuid=" + uuid + ", name=" + name + ", connected="
                + connected + ", type=" + type + ", icon=" + icon + ", pop=" + pop + "]";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes through ParcelTool, paired with readBooleanFromParcel in the Parcel
        // constructor.
        ParcelTool.writeBooleanToParcel(dest, connected);
        dest.writeInt(type);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(maInfo);
        dest.writeString(icon);
        dest.writeString(pop);
        dest.writeString(extra);
        dest.writeLong(timestamp);
    }
}
