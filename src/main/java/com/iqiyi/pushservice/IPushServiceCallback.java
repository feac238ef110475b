/*
 * Binder interface the push service uses to hand a Bundle to a client's callback object. Stub
 * unmarshals onCallback on the receiving side and Proxy marshals it on the calling side. Calls are
 * one-way: the caller sends the Bundle and neither waits for the callback to run nor gets anything
 * back.
 */
package com.iqiyi.pushservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushServiceCallback extends IInterface {

    void onCallback(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IPushServiceCallback {
        private static final String DESCRIPTOR =
            "com.iqiyi.pushservice.IPushServiceCallback";

        static final int TRANSACTION_onCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process the local Stub is returned directly; otherwise a Proxy wraps
            // the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushServiceCallback))) {
                return ((IPushServiceCallback) iin);
            }
            return new IPushServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // 0 means a null Bundle, and any other value means a Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCallback(_arg0);
                    // Nothing is written to reply, because the call is one-way and the proxy
                    // supplies no reply parcel.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCallback(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the remote onCallback,
                    // so nothing it throws reaches this caller, and the reply parcel can be null.
                    mRemote.transact(Stub.TRANSACTION_onCallback, _data, null,
                        IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
