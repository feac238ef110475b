package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ipc.IPCManager;

/**
 * Connect listener that only logs, using the manager's processName field, once the host process is
 * bound.
 */
class ModuleManager$1 implements IPCManager.OnConnectedListener {
            ModuleManager manager;

            @Override
            public void onConnected() {
                DebugLog.v("BaseCommunication", "setGlobalContext: ", manager.processName, " bind host Process Success！");
            }
        }
