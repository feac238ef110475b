/*
 * A command subtype that adds no fields or behaviour: its type stays CUSTOM/"cmd" from BaseCommand
 * and it parcels the BaseMessage layout. It has its own CREATOR, so unparcelling rebuilds a
 * DeleteCommand rather than a BaseCommand.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteCommand extends BaseCommand implements Parcelable {

    public DeleteCommand(String body) {
        super(body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DeleteCommand(Parcel in) {
        super(in);
    }

    public static final Creator<DeleteCommand> CREATOR = new Creator<DeleteCommand>() {
        @Override
        public DeleteCommand createFromParcel(Parcel source) {
            return new DeleteCommand(source);
        }

        @Override
        public DeleteCommand[] newArray(int size) {
            return new DeleteCommand[size];
        }
    };
}
