/*
 * Dispatches ReactEvents to the listeners held by ReactEventRegister instances through one lazily
 * created singleton. A register joins a shared set when it gains listeners and leaves when it has
 * none. The first join registers a broadcast receiver for the login and logout actions and a
 * network-change callback, and an empty set removes both. Network type changes become an
 * EventNetworkChanged event with a numeric code that is sent to every register. setContext must
 * run before the first registration, since receiver setup reads the static context.
 */
package com.velreren.qyreact.event;

import android.content.Context;
import android.content.IntentFilter;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velreren.qyreact.utils.QYReactLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.velreren.basecore.network.DetailedNetworkChangeCallback;
import org.velreren.basecore.utils.NetworkChangeReceiver;
import org.velreren.basecore.utils.NetworkType;
import org.velreren.basecore.utils.StringUtils;

/**
 * ClassName	:ReactEventManager
 * Description	:RN事件派发器
 */

public class ReactEventManager {

    private static final Object mLock = new Object();
    private static ReactEventManager mInstance = null;
    /**
     * Context used for both receivers; while it is null, registerReactReceiver and
     * unregisterReactReceiver do nothing.
     */
    private static Context sContext;
    /**
     * Guards registerReveiver and unregisterReveiver so the receivers are added once and removed
     * once, however many registers come and go.
     */
    private boolean receiverRegistered = false;
    /**
     * A HashSet, so adding the same register twice keeps a single entry.
     */
    private Set<ReactEventRegister> eventRegisters = new HashSet<>();
    private ReactReceiver reactReceiver = new ReactReceiver();
    private NetworkChangeCallback networkChangeCallback = new NetworkChangeCallback();

    public static void setContext(Context context) {
        sContext = context;
    }

    private void registerReveiver() {
        if (!receiverRegistered) {
            registerReactReceiver();
            registerNetworkReceiver();
            receiverRegistered = true;
        }
    }

    private void unregisterReveiver() {
        if (receiverRegistered) {
            unregisterReactReceiver();
            unregisterNetworkReceiver();
            receiverRegistered = false;
        }
    }

    private void registerReactReceiver() {
        IntentFilter filter = new IntentFilter();
        //注册登录/登出广播，传递给RN层
        filter.addAction("action.login.notify.rn");
        filter.addAction("action.logout.notify.rn");
        if (sContext != null) {
            sContext.registerReceiver(reactReceiver, filter);
        }
    }

    private void unregisterReactReceiver() {
        if (sContext != null) {
            sContext.unregisterReceiver(reactReceiver);
        }
    }

    private void registerNetworkReceiver() {
        NetworkChangeReceiver.getInstance(sContext).registerCallback(networkChangeCallback);
    }

    private void unregisterNetworkReceiver() {
        NetworkChangeReceiver.getInstance(sContext).unregisterCallback(networkChangeCallback);
    }

    public static ReactEventManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ReactEventManager();
            }
            return mInstance;
        }
    }

    /**
     * ReactEventRegister calls this each time it gains a listener; receivers are set up only on
     * the first call, and later calls find the flag already set.
     */
    void registerEventRegister(ReactEventRegister eventRegister) {
        eventRegisters.add(eventRegister);
        if (eventRegisters.size() > 0) {
            registerReveiver();
        }
    }

    /**
     * Receivers are released when the last register leaves; removing a register that is not in the
     * set still releases them if the set is empty afterwards.
     */
    void unregisterEventRegister(ReactEventRegister eventRegister) {
        eventRegisters.remove(eventRegister);
        if (eventRegisters.size() == 0) {
            unregisterReveiver();
        }
    }

    /**
     * Walks every register. An event with a null or empty uniqueID goes to all of that register's
     * listeners; otherwise it goes only to the listener whose map key equals the uniqueID. With
     * two registers holding three listeners in total, an event without an id makes three
     * handleReactEvent calls.
     */
    public void emitEvent(ReactEvent reactEvent) {
        if (reactEvent != null) {
            Iterator<ReactEventRegister> iterator = eventRegisters.iterator();
            synchronized (eventRegisters) {
                while (iterator.hasNext()) {
                    ReactEventRegister eventRegister = iterator.next();
                    Map<String, ReactEventListener> eventListenerMap = eventRegister.getReactEventListenerMap();
                    String uniqueId = reactEvent.getUniqueID();
                    // no id: deliver to every listener of the register
                    if (StringUtils.isEmpty(uniqueId)) {
                        for (ReactEventListener listener : eventListenerMap.values()) {
                            listener.handleReactEvent(reactEvent);
                        }
                    } else {
                        ReactEventListener listener = eventListenerMap.get(uniqueId);
                        if (listener != null) {
                            listener.handleReactEvent(reactEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same delivery rule as emitEvent(ReactEvent), but limited to the one given register, which
     * need not be in the registered set.
     */
    public void emitEvent(ReactEvent reactEvent, ReactEventRegister eventRegister) {
        if (reactEvent != null) {
            String uniqueId = reactEvent.getUniqueID();
            Map<String, ReactEventListener> eventListenerMap = eventRegister.getReactEventListenerMap();
            if (StringUtils.isEmpty(uniqueId)) {
                for (ReactEventListener listener : eventListenerMap.values()) {
                    listener.handleReactEvent(reactEvent);
                }
            } else {
                ReactEventListener listener = eventListenerMap.get(uniqueId);
                if (listener != null) {
                    listener.handleReactEvent(reactEvent);
                }
            }
        }
    }

    static class NetworkChangeCallback extends DetailedNetworkChangeCallback {

        @Override
        public void onNetworkChange(boolean isConnected) {
            super.onNetworkChange(isConnected);
        }

        @Override
        public void onNetworkChange(NetworkType networkType) {
            super.onNetworkChange(networkType);
            // Maps OFF to "0", WIFI to "1", 2G, 3G and 4G to "5", "6" and "7", and OTHER to "-1";
            // any other value leaves network null, which is put into the map as it is.
            try {
                String network = null;
                if (networkType == NetworkType.OFF) {
                    network = "0";
                } else if (networkType == NetworkType.MOBILE_2G) {
                    network = "5";
                } else if (networkType == NetworkType.MOBILE_3G) {
                    network = "6";
                } else if (networkType == NetworkType.MOBILE_4G) {
                    network = "7";
                } else if (networkType == NetworkType.WIFI) {
                    network = "1";
                } else if (networkType == NetworkType.OTHER) {
                    network = "-1";
                }

                WritableMap params = new WritableNativeMap();
                params.putString("networkType", network);
                // No uniqueID is set, so emitEvent delivers this event to every listener of every
                // register.
                ReactEvent reactEvent = new ReactEvent(ReactEvent.ACTION_SEND_TO_JS);
                reactEvent.setEventName("EventNetworkChanged");
                reactEvent.setReadableMap(params);
                getInstance().emitEvent(reactEvent);
            } catch (Exception e) {
                QYReactLog.e("onNetworkChange error:", e.getMessage());
            }
        }

    }
}
