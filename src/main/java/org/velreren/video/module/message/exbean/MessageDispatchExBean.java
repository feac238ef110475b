/*
 * Carries an EventBus event between modules as a Parcelable, on top of ModuleBean's own parcel
 * fields. writeToParcel writes the event's class name just before the event itself. The Parcel
 * constructor reads that name, loads the class and uses its ClassLoader to rebuild the event
 * object.
 */
package org.velreren.video.module.message.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * 模块通信bean，携带EventBus的Event对象
 */
public class MessageDispatchExBean extends ModuleBean implements Parcelable{

    private static final Pools.SynchronizedPool<MessageDispatchExBean> pool = new Pools.SynchronizedPool<>(5);


    //dispatch to EventBus的Event对象
    private BaseEventBusMessageEvent event;
    //event的类名，用于取得反序列化所需的ClassLoader
    private String eventClassName;



    /**
     * Reads in the same order writeToParcel wrote: superclass fields, then the class name, then
     * the event. If the class cannot be loaded or the read fails, the exception is printed and
     * event stays null.
     */
    protected MessageDispatchExBean(Parcel in) {
        super(in);
        eventClassName = in.readString();
        try {
            event = in.readParcelable(Class.forName(eventClassName).getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(event.getClass().getName());
        dest.writeParcelable(event, flags);
    }


    public static final Creator<MessageDispatchExBean> CREATOR = new Creator<MessageDispatchExBean>() {
        @Override
        public MessageDispatchExBean createFromParcel(Parcel in) {
            return new MessageDispatchExBean(in);
        }

        @Override
        public MessageDispatchExBean[] newArray(int size) {
            return new MessageDispatchExBean[size];
        }
    };
}
