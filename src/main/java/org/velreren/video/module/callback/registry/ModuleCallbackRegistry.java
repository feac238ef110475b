package org.velreren.video.module.callback.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Modules register providers of the callback through which they answer.
 */
public class ModuleCallbackRegistry {
    private static final ModuleCallbackRegistry INSTANCE = new ModuleCallbackRegistry();

    private final List<CallbackProvider> providers = new CopyOnWriteArrayList<CallbackProvider>();

    public static ModuleCallbackRegistry getInstance() {
        return INSTANCE;
    }

    public void registerProvider(CallbackProvider provider) {
        if (provider != null) {
            providers.add(provider);
        }
    }

    /** A module's answer channel. */
    public interface ModuleCallback {
    }

    public static abstract class CallbackProvider {
        public abstract ModuleCallback getCallback();
    }
}
