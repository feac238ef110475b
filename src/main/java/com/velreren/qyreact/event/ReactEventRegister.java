/*
 * Holds one owner's listeners keyed by string and keeps itself enrolled in ReactEventManager while
 * it has any, so emitted events can reach them.
 */
package com.velreren.qyreact.event;

import java.util.HashMap;
import java.util.Map;

public class ReactEventRegister {

    private Map<String, ReactEventListener> reactEventListenerMap = new HashMap<String, ReactEventListener>();

    /**
     * The first listener for a key wins, and a later one under the same key is ignored. The key is
     * what emitEvent compares with an event's uniqueID.
     */
    public void registerEventListner(String eventName, ReactEventListener listener) {
        if (!reactEventListenerMap.containsKey(eventName)) {
            reactEventListenerMap.put(eventName, listener);
        }
        if (reactEventListenerMap.size() > 0) {
            ReactEventManager.getInstance().registerEventRegister(this);
        }
    }

    /**
     * Removes by key alone; the listener argument is not consulted.
     */
    public void unRegisterEventListener(String eventName, ReactEventListener listener) {
        reactEventListenerMap.remove(eventName);
        if (reactEventListenerMap.size() == 0) {
            ReactEventManager.getInstance().unregisterEventRegister(this);
        }
    }

    /**
     * Always unregisters from the manager, even when the map was already empty.
     */
    public void unRegisterAll() {
        reactEventListenerMap.clear();
        ReactEventManager.getInstance().unregisterEventRegister(this);
    }

    public Map<String, ReactEventListener> getReactEventListenerMap() {
        return reactEventListenerMap;
    }

}
