/*
 * Keeps one process-wide registry that maps action ids to module names and module names to
 * Communication modules. Concurrent maps back it, so lookups need no extra locking. A lookup by
 * action chains the two maps and yields null when either step misses.
 */
package org.velreren.video.module.v2.route;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.velreren.video.module.icommunication.Communication;

public class ModuleRegistry {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built registry to
     * other threads.
     */
    private volatile static ModuleRegistry instance;

    // moduleName -> module
    private ConcurrentHashMap<String, Communication> modules;
    // actionId -> moduleName
    private ConcurrentHashMap<Integer, String> moduleNames;
    private ConcurrentHashMap<String, List<String>> actionsByModule;

    private ConcurrentHashMap<String, String> nameByKey;
    private ConcurrentSkipListSet<String> keys;

    private ModuleRegistry() {
        modules = new ConcurrentHashMap<>();
        moduleNames = new ConcurrentHashMap<>();
        actionsByModule = new ConcurrentHashMap<>();
        nameByKey = new ConcurrentHashMap<>();
        keys = new ConcurrentSkipListSet<>();
    }

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null)
                    instance = new ModuleRegistry();
            }
        }
        return instance;
    }

    @Nullable
    public Communication getModule(String moduleName) {
        // The empty check also keeps a null name away from ConcurrentHashMap.get, which throws on
        // null keys.
        return TextUtils.isEmpty(moduleName) ? null : modules.get(moduleName);
    }

    @Nullable
    public Communication getModuleByAction(int actionId) {
        // An unmapped action gives a null name, which getModule turns into null without doing a
        // map lookup.
        return getModule(getModuleName(actionId));
    }

    @Nullable
    public String getModuleName(int actionId) {
        return moduleNames.get(actionId);
    }

}
