package com.iqiyi.hcim.utils.process.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of {@code /proc/[pid]/cgroup}: "hierarchy-id:controllers:path", e.g.
 * "3:cpu,cpuacct:/apps/bg_non_interactive".
 */
public class ControlGroup implements Parcelable {

  public final int id;
  public final String controllers;
  public final String group;

  protected ControlGroup(String line) throws NumberFormatException, IndexOutOfBoundsException {
    String[] fields = line.split(":", 3);
    id = Integer.parseInt(fields[0]);
    controllers = fields[1];
    group = fields[2];
  }

  protected ControlGroup(Parcel in) {
    id = in.readInt();
    controllers = in.readString();
    group = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(controllers);
    dest.writeString(group);
  }

  public static final Creator<ControlGroup> CREATOR = new Creator<ControlGroup>() {
    @Override
    public ControlGroup createFromParcel(Parcel source) {
      return new ControlGroup(source);
    }

    @Override
    public ControlGroup[] newArray(int size) {
      return new ControlGroup[size];
    }
  };
}
