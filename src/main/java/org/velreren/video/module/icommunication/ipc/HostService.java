/*
 * Runs in the host process as a bound service and hands each client a binder implementing
 * ModuleManagerAidl. Each incoming IPCRequest names a target module and carries a ModuleBean. The
 * binder looks that module up through ModuleManager and either sends the bean to it (sendRequest)
 * or asks it for a value synchronously (getResponse). Results travel back in an IPCResponse:
 * Parcelable values go in the parcelable slot and Serializable values in the serializable slot.
 * For sendRequest, results go through the caller's CallbackAidl binder, and only when the request
 * carried one.
 */
package org.velreren.video.module.icommunication.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.io.Serializable;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.CallbackAidl;
import org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl;

/**
 * Description: 宿主应用进程service
 */

public class HostService extends Service {


    public HostService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.v("HostService", "HostService onBind....");
        // Each call builds a fresh stub that holds no state of its own, so every instance routes
        // to the same ModuleManager singleton.
        return createBinder();
    }


    private ModuleManagerAidl.Stub createBinder() {
        return new ModuleManagerAidl.Stub() {


            @Override
            public void sendRequest(final IPCRequest request) {
                if (request == null) {
                    DebugLog.v("HostService", "sendDataToModule but mRequest is null");
                    return;
                }
                DebugLog.v("HostService", "sendDataToModule:" + request.toString());
                // Without a callback binder the call is fire-and-forget: the module's result, if
                // any, has no path back to the caller.
                if (request.getCallbackBinder() == null) {
                    ModuleManager.getInstance().getModule(request.getModuleName(), false).sendMessage(request.getModuleBean());
                } else {
                    // asInterface yields the local object when the callback lives in this process
                    // and a Proxy otherwise, so this code serves both cases.
                    final CallbackAidl callback = CallbackAidl.Stub.asInterface(request.getCallbackBinder());
                    ModuleManager.getInstance().getModule(request.getModuleName(), false).sendMessage(request.getModuleBean(), new CommunicationCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            if (callback != null) {
                                IPCResponse response = new IPCResponse();

                                // A null result still produces a response with both slots empty;
                                // because setParcelableData was never called, isSuccess is false
                                // and ResponseCallback hands the listener the null serializable
                                // slot.
                                if (o != null) {
                                    // Parcelable is tested first, so a value that is both goes by
                                    // the parcelable path, which also marks the response
                                    // successful.
                                    if (o instanceof Parcelable) {
                                        response.setParcelableData((Parcelable) o);
                                    } else if (o instanceof Serializable) {
                                        response.setSerializableData((Serializable) o);
                                    } else {
                                        DebugLog.e("HostService", "sendDataToModule not support result..." + request.toString());
                                        throw new IllegalArgumentException("sendDataToModule not support result...");
                                    }
                                }
                                try {
                                    // A RemoteException here, for example when the calling process
                                    // has gone away, is only logged and the module is not told.
                                    callback.onSuccess(response);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFail(Object o) {
                            IPCResponse response = new IPCResponse();
                            try {
                                // Failures always travel as a string in the serializable slot, so
                                // success stays false and the receiving side reads
                                // getSerializableData.
                                response.setSerializableData(o != null ? o.toString() : "unknow error!");
                                callback.onFailure(response);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public IPCResponse getResponse(IPCRequest request) {
                // Runs on a binder thread while the caller blocks; the value is packed by the same
                // Parcelable-then-Serializable rule as above, and any other non-null type raises
                // IllegalArgumentException.
                Object o = ModuleManager.getInstance().getModule(request.getModuleName(), false).getMessage(request.getModuleBean());
                IPCResponse response = new IPCResponse();
                if (o != null) {
                    if (o instanceof Parcelable) {
                        response.setParcelableData((Parcelable) o);
                    } else if (o instanceof Serializable) {
                        response.setSerializableData((Serializable) o);
                    } else {
                        throw new IllegalArgumentException("getDataFromModule not support result...");
                    }
                }
                return response;
            }
        };

    }
}
