/*
 * Describes one jump span inside a rich-text message: its start, its length, the business id it
 * targets and its jump parameters. Setters return this, so a span can be built in one chained
 * expression. The fields travel in a Parcel in the fixed order location, length, biz_id,
 * jump_params. The Parcel constructor and writeToParcel must keep that order in step.
 */
package com.iqiyi.x_imsdk.core.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RichTxtMsgJump implements Parcelable, Serializable {
    // 字符串起始位置
    private int location;
    // 字符串长度
    private int length;
    // 跳转对应业务id
    private int biz_id;
    // 跳转参数
    private String jump_params;

    public RichTxtMsgJump() {
    }

    /**
     * Reached through CREATOR when RichTxtModel's readArrayList rebuilds its list.
     */
    public RichTxtMsgJump(Parcel in) {
        location = in.readInt();
        length = in.readInt();
        biz_id = in.readInt();
        jump_params = in.readString();
    }

    public static final Creator<RichTxtMsgJump> CREATOR = new Creator<RichTxtMsgJump>() {
        @Override
        public RichTxtMsgJump createFromParcel(Parcel in) {
            return new RichTxtMsgJump(in);
        }

        @Override
        public RichTxtMsgJump[] newArray(int size) {
            return new RichTxtMsgJump[size];
        }
    };

    /**
     * With location 4 and length 3, the span covers characters 4 to 6.
     */
    public int getLocation() {
        return location;
    }

    public RichTxtMsgJump setLocation(int location) {
        this.location = location;
        return this;
    }

    public int getLength() {
        return length;
    }

    public RichTxtMsgJump setLength(int length) {
        this.length = length;
        return this;
    }

    public int getBiz_id() {
        return biz_id;
    }

    public RichTxtMsgJump setBiz_id(int biz_id) {
        this.biz_id = biz_id;
        return this;
    }

    public String getJump_params() {
        return jump_params;
    }

    /**
     * jump_params is an opaque string here; a null value survives the Parcel as null.
     */
    public RichTxtMsgJump setJump_params(String jump_params) {
        this.jump_params = jump_params;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location);
        dest.writeInt(length);
        dest.writeInt(biz_id);
        dest.writeString(jump_params);
    }

}
