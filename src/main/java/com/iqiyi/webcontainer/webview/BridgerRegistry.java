/*
 * Keeps one process-wide map from API name to bridge handler, reached through a lazily created
 * singleton. Each handler receives the activity, the panel, the JSON parameters and a callback.
 */
package com.iqiyi.webcontainer.webview;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public class BridgerRegistry {

    public interface BridgeHandler {
        void handle(Activity act, QYWebviewCorePanel panel, JSONObject param, JsCallback callback);
    }

    private HashMap<String, BridgeHandler> handlers = null;
    private static BridgerRegistry instance = null;

    public static synchronized BridgerRegistry getInstance() {
        if (instance == null) {
            instance = new BridgerRegistry();
        }
        return instance;
    }

    public BridgerRegistry() {
        handlers = new HashMap<>();
    }

    /**
     * Registration is first-come: a null name, a null handler or a name already taken leaves the
     * map unchanged and returns false, so an existing handler is never replaced.
     */
    public boolean registerHandler(String api, BridgeHandler handler) {
        boolean ok = false;

        if (api != null && handler != null && handlers.get(api) == null) {
            ok = true;
            handlers.put(api, handler);
        }

        return ok;
    }

    public BridgeHandler getHandler(String api) {
        BridgeHandler h = null;
        if (api != null) {
            h = handlers.get(api);
        }
        return h;
    }
}
