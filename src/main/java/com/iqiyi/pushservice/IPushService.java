/*
 * Binder interface through which a client registers and unregisters an IPushServiceCallback with a
 * push service and queries its status, each call carrying an optional Bundle. Stub is the service
 * side: onTransact unmarshals incoming transactions and calls the abstract methods. Proxy is the
 * client side: it marshals each call into a Parcel and blocks on transact. Both sides must agree
 * on the descriptor, the transaction codes and the field order, because the parcels carry no field
 * names. The Bundle travels both ways: the service writes it back after the call and the proxy
 * reads it into the caller's object.
 */
package com.iqiyi.pushservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushService extends IInterface {

    void registerCallback(Bundle bundle, IPushServiceCallback iPushServiceCallback)
        throws RemoteException;

    void unregisterCallback(Bundle bundle, IPushServiceCallback iPushServiceCallback)
        throws RemoteException;

    int queryStatus(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        /**
         * The proxy writes this as the interface token and onTransact checks it with
         * enforceInterface, so a transaction sent under another interface name is rejected.
         */
        private static final String DESCRIPTOR =
            "com.iqiyi.pushservice.IPushService";

        /**
         * The codes are positional, so renumbering them on one side only would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_queryStatus = 3;

        public Stub() {
            // Registering this object as the local implementation lets queryLocalInterface find it
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the service's own process the Stub itself is returned and calls are direct Java
            // calls with no marshalling. Across processes a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPushService))) {
                return ((IPushService) iin);
            }
            return new IPushService.Stub.Proxy(obj);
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
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    // A leading int of 0 stands for a null Bundle, and any other value means a
                    // Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    // The callback arrives as a binder and is wrapped by
                    // IPushServiceCallback.Stub.asInterface, so it becomes a proxy when the client
                    // is in another process.
                    IPushServiceCallback _arg1 = IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0, _arg1);
                    // The reply holds the no-exception marker, then the Bundle again behind the
                    // same null flag, so changes made by registerCallback travel back to the
                    // caller.
                    reply.writeNoException();
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks this write as a
                        // return value.
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    IPushServiceCallback _arg1 = IPushServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0, _arg1);
                    reply.writeNoException();
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_queryStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = null;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    int _result = this.queryStatus(_arg0);
                    reply.writeNoException();
                    // For queryStatus the int result is written before the Bundle flag, and the
                    // proxy reads them in that same order.
                    reply.writeInt(_result);
                    if (_arg0 != null) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Any unknown code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushService {
            /**
             * All calls are sent through this remote binder, and asBinder returns it so the proxy
             * can be passed on or compared.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(Bundle bundle, IPushServiceCallback iPushServiceCallback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first because the stub's enforceInterface reads it
                    // first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which asInterface on the service
                    // side turns back into null.
                    _data.writeStrongBinder((((iPushServiceCallback != null)) ? (iPushServiceCallback
                        .asBinder()) : (null)));
                    // Flag 0 makes this a blocking two-way call, so the thread waits for the
                    // service's reply.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply,
                        0);
                    // Rethrows any exception the service wrote into the reply, before any result
                    // is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // Copies the service's updated Bundle back into the caller's object. The
                        // stub writes 1 only for a non-null Bundle it received, so bundle is
                        // non-null here.
                        bundle.readFromParcel(_reply);
                    }
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(Bundle bundle, IPushServiceCallback iPushServiceCallback)
                throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((iPushServiceCallback != null)) ? (iPushServiceCallback
                        .asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        bundle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryStatus(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                    // The result must be read before the Bundle flag, in the order the stub wrote
                    // them.
                    _result = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        bundle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
