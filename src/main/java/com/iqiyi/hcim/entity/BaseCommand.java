/*
 * Marks a message as a command: it adds no fields, reports its type as CUSTOM with the custom type
 * "cmd", and parcels using the BaseMessage layout unchanged.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseCommand extends BaseMessage implements Parcelable {

    public BaseCommand(String body) {
        super(body);
    }

    @Override
    public MessageType getType() {
        return MessageType.CUSTOM.setCustomType("cmd");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Reads exactly what BaseMessage wrote, since writeToParcel here adds nothing of its own.
     */
    protected BaseCommand(Parcel in) {
        super(in);
    }

    public static final Creator<BaseCommand> CREATOR = new Creator<BaseCommand>() {
        @Override
        public BaseCommand createFromParcel(Parcel source) {
            return new BaseCommand(source);
        }

        @Override
        public BaseCommand[] newArray(int size) {
            return new BaseCommand[size];
        }
    };
}
