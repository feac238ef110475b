package org.velreren.video.module.icommunication.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description: 进程间通信的response
 */

public class IPCResponse<T extends Parcelable, V extends Serializable> implements Parcelable {
    private T parcelableData;

    private V serializableData;

    private boolean success = false;

    public T getParcelableData() {
        return parcelableData;
    }

    /**
     * success only records which slot was set last: setting parcelable data marks true, setting
     * serializable data marks false.
     */
    public void setParcelableData(T parcelableData) {
        success = true;
        this.parcelableData = parcelableData;
    }

    public V getSerializableData() {
        return serializableData;
    }

    public void setSerializableData(V serializableData) {
        success = false;
        this.serializableData = serializableData;
    }

    public boolean isSuccess() {
        return success;
    }


    public static final Parcelable.Creator<IPCResponse> CREATOR = new Parcelable.Creator<IPCResponse>() {
        public IPCResponse createResponse(Parcel in) {
            return new IPCResponse(in);
        }

        public IPCResponse[] createArray(int size) {
            return new IPCResponse[size];
        }

        @Override
        public IPCResponse createFromParcel(Parcel in) {
            return createResponse(in);
        }

        @Override
        public IPCResponse[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: int flag, then when the flag is 1 a class name (null when no data) and the parcelable
     * only when data exists, then the serializable value (possibly null).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(!success ? 0 : 1);
        // If success is true but parcelableData is null, a null class name is written and the
        // reader skips the parcelable.
        if (success) {
            dest.writeString(parcelableData == null ? null : parcelableData.getClass().getName());
            if (parcelableData != null) {
                dest.writeParcelable(parcelableData, flags);
            }
        }
        dest.writeSerializable(serializableData);


    }

    IPCResponse(Parcel in) {
        success = (in.readInt() == 1);
        if(success) {
            String className = in.readString();
            try {

                // Resolves the class through the default loader of this class, so the parcelable's
                // class must be visible to it.
                parcelableData = className == null ? null
                        : in.readParcelable(Class.forName(className).getClassLoader());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        serializableData = (V) in.readSerializable();
    }

    public IPCResponse() {
    }

}
