package org.velreren.video.module.download.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra parameters of a download request, as key/value pairs.
 */
public class ParamBean implements Parcelable {
    public final Bundle params;

    public ParamBean() {
        params = new Bundle();
    }

    protected ParamBean(Parcel in) {
        params = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamBean> CREATOR = new Creator<ParamBean>() {
        @Override
        public ParamBean createFromParcel(Parcel in) {
            return new ParamBean(in);
        }

        @Override
        public ParamBean[] newArray(int size) {
            return new ParamBean[size];
        }
    };
}
