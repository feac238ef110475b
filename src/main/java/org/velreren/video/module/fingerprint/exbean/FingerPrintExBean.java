package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;
import android.os.Parcel;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A message to the fingerprint module.
 */
public class FingerPrintExBean extends ModuleBean {
    static final int MODULE_FINGERPRINT = 0x2C00000;

    public Context context;
    public ExBeanCallback callback;

    /** An action without module bits gets the fingerprint module's. */
    public FingerPrintExBean(int action) {
        mAction = (action & 0xFFC00000) != 0 ? action : MODULE_FINGERPRINT | action;
    }

    protected FingerPrintExBean(Parcel in) {
        super(in);
    }

    public static final Creator<FingerPrintExBean> CREATOR = new Creator<FingerPrintExBean>() {
        @Override
        public FingerPrintExBean createFromParcel(Parcel in) {
            return new FingerPrintExBean(in);
        }

        @Override
        public FingerPrintExBean[] newArray(int size) {
            return new FingerPrintExBean[size];
        }
    };
}
