/*
 * No-op communication that only logs. getMessage returns null, and sendMessage never invokes the
 * callback, so a caller waiting for a result gets nothing.
 */
package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.debug.DebugLog;

public class EmptyCommunication<T extends ModuleBean> extends BaseCommunication<T> {

    @Override
    public <V> V getMessage(T bean) {
        DebugLog.i("EmptyCommunication", "EmptyCommunication->getMessage!");
        return null;
    }

    @Override
    public <V> void sendMessage(T bean, CommunicationCallback<V> callback) {
        DebugLog.i("EmptyCommunication", "EmptyCommunication-->sendMessage!");
    }

    @Override
    public String getModuleName() {
        // Tags IPC requests that reach this class through the inherited sendMessageAsync.
        return "empty";
    }
}
