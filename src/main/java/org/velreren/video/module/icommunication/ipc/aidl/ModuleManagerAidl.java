/*
 * Binder interface through which another process reaches the host's modules; HostService
 * implements it. sendRequest is one-way: the Proxy sends it with FLAG_ONEWAY and no reply parcel,
 * so the caller returns at once. Any result of sendRequest comes back only through the request's
 * callback binder. getResponse is a blocking round trip whose reply carries an exception header, a
 * presence flag and the IPCResponse. Stub.onTransact and Proxy must agree on each transaction code
 * and on the layout of every argument.
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * Description: module manager进程间通信aidl
 */

public interface ModuleManagerAidl extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements ModuleManagerAidl {
        /**
         * Must equal the token the Proxy writes, since each transaction starts with
         * enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ModuleManagerAidl interface,
         * generating a proxy if needed.
         */
        public static ModuleManagerAidl asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            // In the host's own process this returns the stub, so calls skip parcelling and run on
            // the caller's thread.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ModuleManagerAidl) return (ModuleManagerAidl) iin;

            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCRequest _arg0;
                    // The leading int is the null marker written by the Proxy; 0 means the request
                    // was null, which HostService.sendRequest logs and ignores.
                    if ((0 != data.readInt())) {
                        _arg0 = IPCRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // No reply is written because the Proxy sends this call one-way and passes no
                    // reply parcel.
                    this.sendRequest(_arg0);
                    return true;
                }
                case TRANSACTION_getResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCResponse _result;
                    IPCRequest _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = IPCRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The module lookup and the module's answer happen on this binder thread while
                    // the caller waits.
                    _result = this.getResponse(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value;
                        // IPCResponse.writeToParcel passes these flags on to writeParcelable for
                        // its payload.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ModuleManagerAidl {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendRequest(IPCRequest mRequest) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((mRequest != null)) {
                        data.writeInt(1);
                        mRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the host, so a
                    // RemoteException here reports only a delivery problem, not anything the
                    // module did.
                    remote.transact(Stub.TRANSACTION_sendRequest, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Only one parcel is obtained, since one-way calls have no reply.
                    data.recycle();
                }
            }

            @Override
            public IPCResponse getResponse(IPCRequest mRequest) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                IPCResponse _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((mRequest != null)) {
                        data.writeInt(1);
                        mRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_getResponse, data, reply, 0);
                    // readException rethrows an exception reported by the stub before the flag and
                    // the response are read.
                    reply.readException();
                    // 0 means the stub produced no response; otherwise the IPCResponse follows in
                    // the same parcel.
                    if ((0 != reply.readInt())) {
                        _result = IPCResponse.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes shared by Stub and Proxy; the offsets must stay in step with the
         * switch in onTransact.
         */
        static final int TRANSACTION_sendRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * 单向通信（异步）
     */
    void sendRequest(IPCRequest mRequest) throws android.os.RemoteException;

    /**
     * 双向通信
     */
    IPCResponse getResponse(IPCRequest mRequest) throws android.os.RemoteException;
}
