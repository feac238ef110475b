/*
 * Carries a play-record payload between modules as a parcelable ModuleBean: one RC, a list of RC,
 * a free-text string and a sync flag. The parent's fields go into the parcel first, then these
 * four in a fixed order that the parcel constructor reads back.
 */
package org.velreren.video.module.playrecord.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import java.util.List;

import org.velreren.video.module.icommunication.ModuleBean;

public class PlayRecordExBean extends ModuleBean implements Parcelable
{
    public RC record;

    public String extraInfo;

    public boolean needsSync;
    public List<RC> records;

    private static final Pools.SynchronizedPool<PlayRecordExBean> pool = new Pools.SynchronizedPool(5);

    private PlayRecordExBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.record, flags);
        dest.writeString(this.extraInfo);
        // Written after extraInfo and before needsSync, and the constructor reads in this same
        // order, so moving one write without its read shifts every later field.
        dest.writeTypedList(this.records);
        dest.writeByte(needsSync ? (byte) 1 : (byte) 0);
    }

    protected PlayRecordExBean(Parcel in) {
        super(in);
        this.record = in.readParcelable(RC.class.getClassLoader());
        this.extraInfo = in.readString();
        // A null list written by writeTypedList reads back as null here, not as an empty list.
        this.records = in.createTypedArrayList(RC.CREATOR);
        this.needsSync = in.readByte() != 0;
    }

    public static final Creator<PlayRecordExBean> CREATOR = new Creator<PlayRecordExBean>() {
        @Override
        public PlayRecordExBean createFromParcel(Parcel source) {
            return new PlayRecordExBean(source);
        }

        @Override
        public PlayRecordExBean[] newArray(int size) {
            return new PlayRecordExBean[size];
        }
    };
}
