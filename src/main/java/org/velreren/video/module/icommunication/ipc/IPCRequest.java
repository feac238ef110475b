/*
 * Carries one module call across processes: the target module name, an optional callback binder
 * and an optional ModuleBean payload. writeToParcel and the Parcel constructor must agree field by
 * field on order: name, then binder, then the bean's class name followed by the bean itself. The
 * reader resolves the class name with this class's loader. It reads the bean only when that class
 * is a ModuleBean and the parcel's next string matches the name. An unresolvable class is caught
 * and logged, leaving moduleBean null.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Description: 进程间通信的request
 */

public class IPCRequest<T extends ModuleBean> implements Parcelable {
    /**
     * Used by ModuleManagerAidl.Stub to rebuild the request on the receiving side; createRequest
     * and createArray only forward to the constructor and to array allocation.
     */
    public static final Parcelable.Creator<IPCRequest> CREATOR = new Parcelable.Creator<IPCRequest>() {
        public IPCRequest createRequest(Parcel in) {
            return new IPCRequest(in);
        }


        public IPCRequest[] createArray(int size) {
            return new IPCRequest[size];
        }

        @Override
        public IPCRequest createFromParcel(Parcel in) {
            return createRequest(in);
        }

        @Override
        public IPCRequest[] newArray(int size) {
            return createArray(size);
        }
    };
    private T moduleBean;
    private String moduleName;
    /**
     * Null when the sender wants no reply; HostService uses its presence to choose between
     * fire-and-forget and callback delivery.
     */
    private IBinder callbackBinder;

    public IBinder getCallbackBinder() {
        return callbackBinder;
    }

    public void setCallbackBinder(IBinder callbackBinder) {
        this.callbackBinder = callbackBinder;
    }

    public IPCRequest(T moduleBean, String moduleName) {
        this.moduleBean = moduleBean;
        this.moduleName = moduleName;
    }

    public T getModuleBean() {
        return moduleBean;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        // writeStrongBinder accepts null, so a request without a callback keeps the same field
        // order.
        dest.writeStrongBinder(callbackBinder);
        if (moduleBean != null) {
            // The class name goes ahead of the bean so the reader can check the type before
            // unparcelling it.
            dest.writeString(moduleBean.getClass().getName());
            dest.writeParcelable(moduleBean, flags);
        }
    }

    public IPCRequest(Parcel in) {
        moduleName = in.readString();
        callbackBinder = in.readStrongBinder();
        String className = in.readString();
        try {
            if (!TextUtils.isEmpty(className)) {
                // initialize is false, so looking up the class does not run its static
                // initializers before the ModuleBean check.
                Class<?> beanClass = Class.forName(className, false, IPCRequest.class.getClassLoader());
                // Parcel.writeParcelable begins with the object's class name, so peeking that
                // string and comparing it with the name written above confirms the payload is that
                // class before readParcelable runs.
                if (ModuleBean.class.isAssignableFrom(beanClass) && className.equals(peekString(in))) {
                    moduleBean = in.readParcelable(beanClass.getClassLoader());
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the next string and rewinds to where it started, so the following readParcelable sees
     * the parcel unchanged.
     */
    private static String peekString(Parcel in) {
        int position = in.dataPosition();
        String value = in.readString();
        in.setDataPosition(position);
        return value;
    }

    @Override
    public String toString() {
        String log = null;
        // moduleBean may be null; the resulting exception is caught and the default Object form is
        // returned instead.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("toModule:").append(moduleName)
                    .append("mAction:").append(moduleBean.getAction())
                    .append("className:").append(moduleBean.getClass().getName());
            log = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            log = super.toString();
        }

        return log;
    }


}
