/*
 * Shared delivery logic for module communications. A bean is handled in place by the subclass's
 * two-argument sendMessage when this process is bound or shouldSkipIpc is true. Otherwise it
 * travels as an IPC request tagged with getModuleName. If IPC is not yet connected, the send is
 * deferred into the connect listener. A non-null callback is wrapped in a ResponseCallback binder
 * attached to the request, so the reply can come back.
 */
package org.velreren.video.module.icommunication;

import org.velreren.video.module.icommunication.ipc.IPCManager;
import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.aidl.ResponseCallback;

public abstract class BaseCommunication<T extends ModuleBean> implements Communication<T> {

    @Override
    public void sendMessage(T bean) {
        sendMessage(bean, (CommunicationCallback) null);
    }

    @Override
    public void sendMessageAsync(final T bean) {
        dispatchMessage(bean, null);
    }

    /**
     * Routing is decided on every call, so a later setBound or a subclass overriding shouldSkipIpc
     * takes effect at once. The callback may be null when no result is wanted.
     */
    public <V> void dispatchMessage(final T bean, final CommunicationCallback<V> callback) {
        // 已绑定或跳过IPC时直接本地发送, 否则通过IPC发送
        if (ModuleManager.getInstance().isBound() || shouldSkipIpc()) {
            sendMessage(bean, callback);
            return;
        }
        IPCManager instance = IPCManager.getInstance();
        if (instance.isConnected()) {
            sendViaIpc(bean, callback);
        } else {
            instance.connect(new IPCManager.OnConnectedListener() {
                @Override
                public void onConnected() {
                    sendViaIpc(bean, callback);
                }
            });
        }
    }

    private <V> void sendViaIpc(T bean, CommunicationCallback<V> callback) {
        IPCRequest request = new IPCRequest<>(bean, getModuleName());
        if (callback != null) {
            ResponseCallback<V> call = new ResponseCallback<>();
            call.setListener(callback);
            request.setCallbackBinder(call);
        }
        IPCManager.getInstance().sendRequest(request);
    }

    public boolean shouldSkipIpc() {
        return false;
    }

    public abstract String getModuleName();
}
