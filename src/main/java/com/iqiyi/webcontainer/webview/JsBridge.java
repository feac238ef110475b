/*
 * Receives calls from page JavaScript through the invoke method and parses each message as JSON.
 * It then finds a handler by the func name and runs it with a JsCallback that can answer the page
 * later. Handlers are looked up first in the BridgerBundle given to setHandlerProvider and then in
 * the BridgerRegistry singleton, so a per-page bundle can override a global handler with the same
 * name.
 */
package com.iqiyi.webcontainer.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.iqiyi.webcontainer.interactive.QYWebContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js与原生的JsBridge
 */

public class JsBridge {

    private Context context = null;
    private QYWebviewCore webviewCore = null;
    private BridgerBundle handlerProvider = null;

    public JsBridge(Context context, QYWebviewCore webviewCore) throws Exception {
        this.context = context;
        this.webviewCore = webviewCore;

        // The checks run after both fields are assigned, but a failed constructor never yields an
        // object, so a built bridge always has both set.
        if (this.context == null || this.webviewCore == null) {
            throw new Exception("null arguments!!!");
        }
    }

    public void setHandlerProvider(BridgerBundle provider) {
        this.handlerProvider = provider;
    }

    /**
     * 统一协议解析
     */
    @JavascriptInterface
    public void invoke(final String data) {
        // For a QYWebContainer host, calls are dropped unless isOverrideBack() is true. Any other
        // activity, or a missing panel or activity, skips this check.
        if (webviewCore != null && webviewCore.panel != null && webviewCore.panel.activity != null
                && webviewCore.panel.activity instanceof QYWebContainer) {
            if (!((QYWebContainer) webviewCore.panel.activity).isOverrideBack()) {
                return;
            }
        }
        if (data == null) {
            return;
        }

        // Malformed JSON is swallowed here, which leaves json null, so fun stays null and the call
        // is ignored without error.
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
        }

        String fun = null;
        int callbackHandle = 0;
        JSONObject arguments = null;
        if (json != null) {
            fun = json.optString("func");
            // optInt gives 0 when callback_handle is missing, and that 0 is still passed on to the
            // JsCallback.
            callbackHandle = json.optInt("callback_handle");
            arguments = json.optJSONObject("arguments");
        }

        // optString returns an empty string for a missing func, and this length check rejects it.
        if (fun != null && fun.length() > 0) {

            BridgerRegistry.BridgeHandler handler = null;
            if (handlerProvider != null) {
                handler = handlerProvider.getHandler(fun);
            }
            if (handler == null) {
                handler = BridgerRegistry.getInstance().getHandler(fun);
            }
            if (handler != null) {
                // A new callback is made for every call and carries this call's handle, so the
                // page can match the reply to its request.
                final JsCallback callback = new JsCallback(webviewCore, callbackHandle);
                handler.handle(webviewCore.panel.activity, webviewCore.panel, arguments, callback);
            }
        }
    }
}
