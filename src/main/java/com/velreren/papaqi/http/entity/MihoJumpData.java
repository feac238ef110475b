package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Where a push message leads: the business page and its parameters, as the push carries them. */
public class MihoJumpData implements Parcelable {

    public static final Creator<MihoJumpData> CREATOR = new Creator<MihoJumpData>() {
        @Override
        public MihoJumpData createFromParcel(Parcel in) {
            return new MihoJumpData(in);
        }

        @Override
        public MihoJumpData[] newArray(int size) {
            return new MihoJumpData[size];
        }
    };

    private String bizSubId;
    private String bizParams;
    private String bizDynamicParams;
    private String bizExtendParams;
    private String bizStatistics;

    public MihoJumpData() {
    }

    protected MihoJumpData(Parcel in) {
        bizSubId = in.readString();
        bizParams = in.readString();
        bizDynamicParams = in.readString();
        bizExtendParams = in.readString();
        bizStatistics = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bizSubId);
        dest.writeString(bizParams);
        dest.writeString(bizDynamicParams);
        dest.writeString(bizExtendParams);
        dest.writeString(bizStatistics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setBizSubId(String bizSubId) {
        this.bizSubId = bizSubId;
    }

    public void setBizParams(String bizParams) {
        this.bizParams = bizParams;
    }

    public void setBizDynamicParams(String bizDynamicParams) {
        this.bizDynamicParams = bizDynamicParams;
    }

    public void setBizExtendParams(String bizExtendParams) {
        this.bizExtendParams = bizExtendParams;
    }

    public void setBizStatistics(String bizStatistics) {
        this.bizStatistics = bizStatistics;
    }
}
