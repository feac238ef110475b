/*
 * Process-wide singleton that maps module names to Communication instances. getModule tries the
 * registered map first, then the fallback map, whose hits are promoted into the registered map. It
 * then tries the built-in passport singleton, and finally an EmptyCommunication unless
 * cancelFallback is set. The bound flag, read by BaseCommunication, decides whether beans are
 * handled locally or sent over IPC. The class also caches the process name and forwards
 * subscribers to the default EventBus.
 */
package org.velreren.video.module.icommunication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.icommunication.ipc.IPCManager;
import org.velreren.video.module.icommunication.ipc.ProcessNameUtils;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

public class ModuleManager {
    /**
     * Package-private so LoggingConnectedListener can read it. It is filled lazily by
     * getProcessName.
     */
    String processName;
    private Context context;
    private boolean bound;
    private boolean initialized;
    private Handler mainHandler;
    private ConcurrentHashMap<String, Communication> modules = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Map<String, Class<? extends ModuleBean>>> moduleClasses = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Communication> fallbackModules = new ConcurrentHashMap<>();

    private ModuleManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Set true by the process that hosts the modules (where HostService runs), so its beans are
     * handled in place rather than sent over IPC to itself.
     */
    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * The lookup reruns while the cached name is null or empty, so an empty result is queried
     * again on the next call.
     */
    public String getProcessName() {
        if (TextUtils.isEmpty(processName))
            processName = ProcessNameUtils.getCurrentProcessName();
        return processName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Empty names and null modules are ignored. A second registration under the same name replaces
     * the first.
     */
    public void registerModule(String name, Communication module) {
        if (TextUtils.isEmpty(name) || module == null) {
            return;
        }
        DebugLog.v("ModuleManager", "ModuleManager->registerModule:", name);
        modules.put(name, module);
    }

    public void register(Object object) {
        EventBus.getDefault().register(object);
    }

    /**
     * @param name           模块名称.
     * @param cancelFallback 为true时找不到模块返回null, 否则返回空实现.
     * @return 返回对应module的实例.
     */
    @SuppressWarnings("unchecked")
    public <T extends ModuleBean> Communication<T> getModule(String name, boolean cancelFallback) {
        Communication module = null;
        if (!TextUtils.isEmpty(name)) {
            module = modules.get(name);
            if (module == null) {
                module = fallbackModules.get(name);
                // Copying the hit into modules lets later lookups succeed on the first map.
                if (module != null) {
                    registerModule(name, module);
                } else {
                    // Passport resolves to the shared default here even when cancelFallback is
                    // true. It is not registered, so a module later registered as passport takes
                    // precedence.
                    if ("passport".equals(name)) {
                        module = PassportCommunication.getInstance();
                    } else if (!cancelFallback) {
                        // A new empty instance is created on every miss and is never cached.
                        module = new EmptyCommunication<T>();
                    }
                }
            }
        } else {
            // A null or empty name falls back the same way as an unknown name, but skips the
            // passport case.
            DebugLog.v("ModuleManager", "ModuleManager->getModule fail:");
            if (!cancelFallback) {
                module = new EmptyCommunication<T>();
            }
        }
        return module;
    }

    /**
     * These getters pass cancelFallback false, so by the branches above they never return null.
     */
    public <T extends ModuleBean> Communication<T> getPassportModule() {
        return getModule("passport", false);
    }

    public <T extends ModuleBean> Communication<T> getPayModule() {
        return getModule("pay", false);
    }

    public <T extends ModuleBean> Communication<T> getFingerprintModule() {
        return getModule("fingerprint", false);
    }

    public <T extends ModuleBean> Communication<T> getPluginsModule() {
        return getModule("plugins", false);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only logs the connection. manager must be assigned before onConnected runs, because it is
     * dereferenced there.
     */
    static class LoggingConnectedListener implements IPCManager.OnConnectedListener {
        ModuleManager manager;

        @Override
        public void onConnected() {
            DebugLog.v("BaseCommunication", "setGlobalContext: ", manager.processName, " bind host Process Success！");
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which yields exactly one
     * instance without explicit locking.
     */
    private static class InstanceHolder {
        private final static ModuleManager instance = new ModuleManager();
    }
}
