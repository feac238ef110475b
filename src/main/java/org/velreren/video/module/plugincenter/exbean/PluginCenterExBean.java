/*
 * Carries a plugin-center entry between modules: type, status, package name, title, install flag,
 * url and an Intent. These are written after the parent's fields in a fixed order that the Parcel
 * constructor reads back.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class PluginCenterExBean extends ModuleBean implements Parcelable {
    private static final Pools.SynchronizedPool<PluginCenterExBean> pool =
            new Pools.SynchronizedPool(20);

    public int type;
    public String packageName;
    public int status;
    public String title;
    public Intent intent;
    public String url;
    public boolean installed;

    public static final Creator<PluginCenterExBean> CREATOR = new Creator<PluginCenterExBean>() {
        @Override
        public PluginCenterExBean createFromParcel(Parcel in) {
            return new PluginCenterExBean(in);
        }

        @Override
        public PluginCenterExBean[] newArray(int size) {
            return new PluginCenterExBean[size];
        }
    };

    /**
     * The write order differs from the declaration order (status comes before packageName, and url
     * after installed). The constructor mirrors it, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.packageName);
        dest.writeString(this.title);
        // installed travels as an int, 1 for true and 0 for false; on read, only exactly 1 counts
        // as true.
        dest.writeInt(this.installed?1:0);
        dest.writeString(this.url);
        // The Intent goes last as a nullable parcelable and is read back with Intent's class
        // loader.
        dest.writeParcelable(this.intent, flags);
    }

    protected PluginCenterExBean(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.status = in.readInt();
        this.packageName = in.readString();
        this.title = in.readString();
        this.installed = in.readInt()==1?true:false;
        this.url = in.readString();
        this.intent = in.readParcelable(Intent.class.getClassLoader());
    }


}
