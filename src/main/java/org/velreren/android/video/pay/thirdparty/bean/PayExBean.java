package org.velreren.android.video.pay.thirdparty.bean;

import android.content.Context;
import android.os.Parcel;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to the pay module.
 */
public class PayExBean extends ModuleBean {
    public String regKey;
    public Context context;

    private PayExBean(int action) {
        mAction = action;
    }

    protected PayExBean(Parcel in) {
        super(in);
        regKey = in.readString();
    }

    public static PayExBean obtain(int action) {
        return new PayExBean(action);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(regKey);
    }

    public static final Creator<PayExBean> CREATOR = new Creator<PayExBean>() {
        @Override
        public PayExBean createFromParcel(Parcel in) {
            return new PayExBean(in);
        }

        @Override
        public PayExBean[] newArray(int size) {
            return new PayExBean[size];
        }
    };
}
