package org.velreren.video.module.icommunication.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl;

/**
 * Process-wide client to HostService in the host process; state is held in this singleton.
 */
public class IPCManager {

    private static class SingletonHolder {
        private static final IPCManager instance = new IPCManager();
    }

    public static IPCManager getInstance() {
        return SingletonHolder.instance;
    }

    public interface OnConnectedListener {
        void onConnected();
    }

    private int retryCount = 0;

    /**
     * 最大重试次数
     */
    public static int maxRetryCount = 5;

    private ModuleManagerAidl moduleManager = null;
    private ServiceConnection serviceConnection = null;

    /**
     * On host death, clears state and rebinds at most maxRetryCount times in total. retryCount is
     * never reset, so the limit covers the whole process lifetime.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            DebugLog.v("BaseCommunication", "bindToHostProcess host process die...");
            if (moduleManager != null) {
                moduleManager.asBinder().unlinkToDeath(this, 0);
            }
            moduleManager = null;
            serviceConnection = null;
            // Reconnects pass a null listener, so callers waiting in connect() are not notified of
            // a rebind.
            if (retryCount < maxRetryCount) {
                retryCount++;
                DebugLog.v("BaseCommunication", "bindToHostProcess host process die, try to reconnect to host service, retry_time=" + retryCount);
                bindHostService(null);
            }


        }
    };

    /**
     * Connected only after onServiceConnected has set both fields.
     */
    public boolean isConnected() {
        return moduleManager != null && serviceConnection != null;
    }

    /**
     * 连接宿主进程
     */
    public void connect(OnConnectedListener listener) {
        // Skipped when ModuleManager reports it is bound or a connection already exists. Calls
        // made while a bind is still pending can start a second bind.
        if (!ModuleManager.getInstance().isBound() && !isConnected()) {
            bindHostService(listener);
        }
    }


    private void bindHostService(final OnConnectedListener listener) {
        if (DebugLog.isDebug()) {
            DebugLog.v("BaseCommunication", "bindToHostProcess and processName:", ModuleManager.getInstance().getProcessName());
        }

        // Starts the service and then binds to it, so the host keeps running after the last
        // unbind.
        Intent service = new Intent(ModuleManager.getInstance().getContext(), HostService.class);

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {

                DebugLog.v("BaseCommunication", "bindToHostProcess->onServiceConnected..");
                // The listener runs before linkToDeath, so a death during onConnected is not yet
                // observed.
                moduleManager = ModuleManagerAidl.Stub.asInterface(iBinder);
                serviceConnection = this;
                if (listener != null) {
                    listener.onConnected();
                }
                try {
                    iBinder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DebugLog.v("BaseCommunication", "bindToHostProcess->onServiceDisconnected..");
                moduleManager = null;
                serviceConnection = null;
            }
        };

        try {
            ModuleManager.getInstance().getContext().startService(service);
            ModuleManager.getInstance().getContext().bindService(service, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently does nothing until connected; requests are not queued.
     */
    public synchronized <V extends ModuleBean> void sendRequest(IPCRequest<V> request) {
        if (moduleManager != null) {
            try {
                moduleManager.sendRequest(request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }
}
