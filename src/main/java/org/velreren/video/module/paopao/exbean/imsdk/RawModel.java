package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;

import com.iqiyi.x_imsdk.core.entity.model.BaseModel;

/**
 * The media of a raw message (itype 9): a url to its content.
 */
public class RawModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String url;

    public RawModel() {
    }

    protected RawModel(Parcel in) {
        url = in.readString();
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawModel> CREATOR = new Creator<RawModel>() {
        @Override
        public RawModel createFromParcel(Parcel in) {
            return new RawModel(in);
        }

        @Override
        public RawModel[] newArray(int size) {
            return new RawModel[size];
        }
    };
}
