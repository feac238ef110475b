/*
 * Holds a per-page map from API name to bridge handler and looks one up, returning null for a null
 * or unregistered name.
 */
package com.iqiyi.webcontainer.webview;

import java.util.HashMap;

public class BridgerBundle {
    protected HashMap<String, BridgerRegistry.BridgeHandler> handlers = null;

    public BridgerBundle() {
        handlers = new HashMap<>();
    }

    public BridgerRegistry.BridgeHandler getHandler(String api) {
        BridgerRegistry.BridgeHandler h = null;
        if (api != null) {
            h = handlers.get(api);
        }
        return h;
    }
}
