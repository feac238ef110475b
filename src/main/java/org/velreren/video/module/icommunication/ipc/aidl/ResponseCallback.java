/*
 * Receives callback transactions from HostService in the caller's process and passes the unwrapped
 * result to a CommunicationCallback. HostService sets isSuccess only when it filled the parcelable
 * slot, so that flag picks which slot to deliver. With no listener set, results are dropped.
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

public class ResponseCallback<V> extends CallbackAidl.Stub {
    private CommunicationCallback<V> listener;

    public void setListener(CommunicationCallback<V> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(IPCResponse response) {
        if (listener != null) {
            if (response != null) {
                // Casts to V are unchecked, so a type mismatch surfaces only where the listener
                // uses the value.
                listener.onSuccess(response.isSuccess() ? ((V) (response.getParcelableData())) : (V) response.getSerializableData());
            }else  {
                listener.onSuccess(null);
            }

        }
    }

    @Override
    public void onFailure(IPCResponse response) {

        if (listener != null) {
            if (response != null) {
                listener.onFail(response.isSuccess()? response.getParcelableData() : response.getSerializableData());
            }else {
                listener.onFail(null);
            }

        }
    }
}
