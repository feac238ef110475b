package org.velreren.video.module.message.exbean;

import android.os.Parcelable;

/**
 * An EventBus event that a MessageDispatchExBean carries to another process; subclasses say
 * how they are parcelled.
 */
public abstract class BaseEventBusMessageEvent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
