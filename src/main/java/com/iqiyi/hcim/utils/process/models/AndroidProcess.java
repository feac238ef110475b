/*
 * Parcelable record of a process name and pid.
 */
package com.iqiyi.hcim.utils.process.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示为Android/Linux进程。
 */
public class AndroidProcess implements Parcelable {

  public final String name;
  public final int pid;

  @Override
  public int describeContents() {
    // No file descriptors are written to the Parcel, so the flags are 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Name goes before pid; subclasses call this first and append their own fields, and the Parcel
    // constructor reads in the same order.
    dest.writeString(this.name);
    dest.writeInt(this.pid);
  }

  protected AndroidProcess(Parcel in) {
    this.name = in.readString();
    this.pid = in.readInt();
  }

  public static final Parcelable.Creator<AndroidProcess> CREATOR
      = new Parcelable.Creator<AndroidProcess>() {
    @Override
    public AndroidProcess createFromParcel(Parcel source) {
      return new AndroidProcess(source);
    }

    @Override
    public AndroidProcess[] newArray(int size) {
      return new AndroidProcess[size];
    }
  };

}
