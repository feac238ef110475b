/*
 * Binder interface that returns the results of an asynchronous module call to the process that
 * asked for them. Stub is the receiving side, which a listener such as ResponseCallback extends.
 * Proxy is the sending side, obtained through asInterface in the process that produced the result.
 * Both transactions carry an interface token, a presence flag and the IPCResponse, and both sides
 * must use the same transaction codes and argument order.
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCResponse;

public interface CallbackAidl extends IInterface {
    public static abstract class Stub extends Binder implements CallbackAidl {
        /**
         * Written by writeInterfaceToken and checked by enforceInterface; both sides must use the
         * identical string or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.CallbackAidl";

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface in the
            // same process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CallbackAidl asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the stub itself and skip parcelling entirely; only a remote
            // binder is wrapped in a Proxy.
            if (iin != null && iin instanceof CallbackAidl) return (CallbackAidl) iin;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query used by
                    // IBinder.getInterfaceDescriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;

                // Argument layout is an int presence flag followed by the response parcel,
                // matching Proxy.
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    IPCResponse _arg0;
                    if ((0 != data.readInt()) == true) {
                        _arg0 = IPCResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The implementation runs on a binder thread of this process; writeNoException
                    // then lets the Proxy's readException return normally.
                    onSuccess(_arg0);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    IPCResponse _arg1;
                    if ((0 != data.readInt()) == true) {
                        _arg1 = IPCResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onFailure(_arg1);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling of the framework's built-in
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CallbackAidl {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(IPCResponse response) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call: the producing side waits until the
                    // callback's onSuccess returns, and readException rethrows any exception the
                    // stub reported.
                    remote.transact(Stub.TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain's pool and go back in finally even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(IPCResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are offset from FIRST_CALL_TRANSACTION so they stay clear of the framework's
         * reserved codes; both sides must assign them in the same order.
         */
        static final int TRANSACTION_onSuccess = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (Binder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * 请求成功返回
     */
    void onSuccess(IPCResponse response) throws RemoteException;

    /**
     * 请求失败返回（业务失败返回）
     */
    void onFailure(IPCResponse response) throws RemoteException;
}
