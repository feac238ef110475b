/*
 * Process record that adds a uid and a foreground flag to AndroidProcess's name and pid, and can
 * be passed through a Parcel.
 */
package com.iqiyi.hcim.utils.process.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 表示为Android/Linux进程。
 */
public class AndroidAppProcess extends AndroidProcess {

  /**
   * Evaluated once, at class load, from whether the /dev/cpuctl/tasks file exists at that moment.
   */
  private static final boolean hasCpuCtl = new File("/dev/cpuctl/tasks").exists();

  /** 该进程的用户id */
  public final int uid;

  /** 该进程当前是前台任务 */
  public final boolean foreground;

  public static final Parcelable.Creator<AndroidAppProcess> CREATOR
      = new Parcelable.Creator<AndroidAppProcess>() {
    @Override
    public AndroidAppProcess createFromParcel(Parcel in) {
      return new AndroidAppProcess(in);
    }

    @Override
    public AndroidAppProcess[] newArray(int size) {
      return new AndroidAppProcess[size];
    }
  };

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // Written after the base fields, foreground as a 1 or 0 byte and then uid; the Parcel
    // constructor must read them back in this same order.
    out.writeByte((byte) (this.foreground ? 1 : 0));
    out.writeInt(this.uid);
  }

  protected AndroidAppProcess(Parcel in) {
    super(in);
    this.foreground = in.readByte() != ((byte) 0);
    this.uid = in.readInt();
  }

}
