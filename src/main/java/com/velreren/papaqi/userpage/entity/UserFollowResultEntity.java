/*
 * A Parcelable that carries one int result. writeToParcel writes that int, and the Parcel
 * constructor reads it back in the same order, which CREATOR relies on when rebuilding it.
 */
package com.velreren.papaqi.userpage.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFollowResultEntity implements Parcelable {
  /**
   * Rebuilds instances through the protected Parcel constructor and allocates typed arrays for
   * parcelled lists.
   */
  public static final Creator<UserFollowResultEntity> CREATOR = new Creator<UserFollowResultEntity>() {
    @Override
    public UserFollowResultEntity createFromParcel(Parcel in) {
      return new UserFollowResultEntity(in);
    }

    @Override
    public UserFollowResultEntity[] newArray(int size) {
      return new UserFollowResultEntity[size];
    }
  };
  private int result;

  public UserFollowResultEntity() {
  }

  public void setResult(int result) {
    this.result = result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.result);
  }

  protected UserFollowResultEntity(Parcel in) {
    this.result = in.readInt();
  }
}
