package org.velreren.video.module.icommunication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message to a module. mAction holds the module in its bits above the low 22 and the action
 * within the module in the low 22 bits.
 */
public abstract class ModuleBean implements Parcelable {
    private static final int ACTION_MASK = 0x3FFFFF;

    public int mAction;

    protected ModuleBean() {
    }

    protected ModuleBean(Parcel in) {
        mAction = in.readInt();
    }

    /** The action within the module. */
    public int getAction() {
        return mAction & ACTION_MASK;
    }

    /** The module's bits of mAction. */
    public int getModule() {
        return mAction & ~ACTION_MASK;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
