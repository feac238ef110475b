package org.velreren.video.module.v2.route;

import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.ModuleBean;

public class ModuleRouter {
    /**
     * send a command to a communication module
     */
    public static <V> void dispatch(ModuleBean bean, CommunicationCallback<V> callback) {
        // If no module is registered for the bean's action, the command is dropped and the callback is never called.
        Communication module = ModuleRegistry.getInstance().getModuleByAction(bean.getAction());
        if (module != null) {
            module.sendMessage(bean, callback);
        }
    }

    /**
     * get message from communication module.
     */
    public static <V> V request(ModuleBean bean) {
        Communication module = ModuleRegistry.getInstance().getModuleByAction(bean.getAction());
        // The cast is unchecked, so a wrong V fails only at the caller's use site. Returns null
        // when no module is found.
        return module != null ? (V) module.getMessage(bean) : null;
    }
}
