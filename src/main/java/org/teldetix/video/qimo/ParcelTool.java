package org.teldetix.video.qimo;

import android.os.Parcel;

/**
 * Booleans in a Parcel, written as an int (1 or 0).
 */
public class ParcelTool {

    public static boolean readBooleanFromParcel(Parcel in) {
        return in.readInt() != 0;
    }

    public static void writeBooleanToParcel(Parcel out, boolean value) {
        out.writeInt(value ? 1 : 0);
    }
}
