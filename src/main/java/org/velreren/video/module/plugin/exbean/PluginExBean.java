/*
 * Wraps a plugin command as a ModuleBean: an action id tagged with module bits, an optional name,
 * a Bundle of extras and a binder. These are written to a parcel after the parent's fields in that
 * order and read back the same way.
 */
package org.velreren.video.module.plugin.exbean;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.video.module.icommunication.ModuleBean;

public class PluginExBean extends ModuleBean implements Parcelable {
    /**
     * An action that already has a bit set above the low 22 is kept as is; otherwise 0x3c00000 is
     * ORed in. For example, 5 becomes 0x3c00005, while 0x400001 stays unchanged.
     */
    public PluginExBean(int action) {
        super();
        if(hasModuleBits(action)){
            mAction = action;
        }else {
            // plugin module bits
            mAction = 0x3c00000|action;
        }
    }

    private IBinder binder;

    protected PluginExBean(Parcel in) {
        super(in);
        name = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
        binder = in.readStrongBinder();
    }

    public Bundle getExtras() {
        return extras;
    }

    // true if any bit above the low 22 action bits is set
    private static boolean hasModuleBits(int action){
        // The mask clears the low 22 bits. A negative action gives a negative result, so it counts
        // as having no module bits and gets the plugin bits ORed in.
        return (~0x3fffff&action)>0;
    }

    private String name;

    /**
     * The Parcel constructor replaces this default with the bundle it reads.
     */
    private Bundle extras = new Bundle(getClass().getClassLoader());

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeBundle(extras);
        dest.writeStrongBinder(binder);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<PluginExBean> CREATOR = new Creator<PluginExBean>() {
        @Override
        public PluginExBean createFromParcel(Parcel in) {
            return new PluginExBean(in);
        }

        @Override
        public PluginExBean[] newArray(int size) {
            return new PluginExBean[size];
        }
    };

    @Override
    public String toString() {
        // Name and actionId are joined with no separator, and a null or empty name adds nothing.
        StringBuilder s=new StringBuilder(TextUtils.isEmpty(name) ? "" : name);
        s.append("actionId:").append(getAction()).append("data:").append(extras.toString());
        return s.toString();
    }
}
