/*
 * Holds the jump spans of a rich-text message as a list of RichTxtMsgJump. ModelFactory builds it,
 * and it moves between processes as a Parcel. The string constants spell out key names for the
 * body's list and for each entry's fields; nothing in this class reads them.
 */
package com.iqiyi.x_imsdk.core.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class RichTxtModel extends BaseModel implements Parcelable, Serializable {

    public static final String BODY_KEY_PARAM_ARRAY = "paramArray";

    public static final String PARAM_KEY_LOCATION = "location";
    public static final String PARAM_KEY_LENGTH = "length";
    public static final String PARAM_KEY_BIZ_ID = "biz_id";
    public static final String PARAM_KEY_JUMP_PARAMS = "jump";

    private List<RichTxtMsgJump> paramArray;

    public RichTxtModel() {
    }

    public RichTxtModel(Parcel in) {
        // readArrayList needs RichTxtMsgJump's class loader to rebuild each Parcelable entry
        // written by writeList; a null list comes back as null.
        paramArray = in.readArrayList(RichTxtMsgJump.class.getClassLoader());
    }

    public static final Creator<RichTxtModel> CREATOR = new Creator<RichTxtModel>() {
        @Override
        public RichTxtModel createFromParcel(Parcel in) {
            return new RichTxtModel(in);
        }

        @Override
        public RichTxtModel[] newArray(int size) {
            return new RichTxtModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each entry through its own writeToParcel, matched by readArrayList in
        // the constructor.
        dest.writeList(paramArray);
    }

    @Override
    public String getUrl() {
        return null;
    }

    public List<RichTxtMsgJump> getParamArray() {
        return paramArray;
    }

    public void setParamArray(List<RichTxtMsgJump> paramArray) {
        this.paramArray = paramArray;
    }

    @Override
    public String toString() {
        return "RichTxtModel{" +
                ", paramArray=" + paramArray +
                "}";
    }
}
