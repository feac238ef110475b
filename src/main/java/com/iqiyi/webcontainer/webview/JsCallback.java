/*
 * Carries the handle that a page sent with a bridge call and returns the native result to that
 * page. It builds a {status, handle, result} JSON object and loads it as a javascript: URL posted
 * to the core. The core is held through a WeakReference, so a callback that outlives its WebView
 * returns false and sends nothing.
 */
package com.iqiyi.webcontainer.webview;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.webcontainer.debug.DebugBridge;

/**
 * JS桥传参的回调接口
 */

public class JsCallback {

    private int handle = 0;
    private WeakReference<QYWebviewCore> coreRef = null;

    public JsCallback(QYWebviewCore webviewCore, int handle) {
        this.handle = handle;
        if (webviewCore != null) {
            this.coreRef = new WeakReference<>(webviewCore);
        }
    }

    /**
     * 给前端回调处理结果
     *
     * @param status true 代表回调成功，false 代表回调失败
     */
    public boolean sendResult(final JSONObject result, boolean status) {
        // coreRef is null only when the constructor got a null core.
        if (coreRef == null) {
            return false;
        }
        final QYWebviewCore core = coreRef.get();
        if (core == null) {
            return false;
        }
        final JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("handle", handle);
            object.put("result", result);
            // A connected DebugBridge gets a copy of the payload before the page does.
            if (DebugBridge.getInstance().isConnected()) {
                DebugBridge.getInstance().sendNativeCallback(object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The script checks that QIYI and QIYI.invoke exist, so a page without the bridge script
        // ignores the reply instead of throwing.
        final String url = "javascript:if (QIYI&&QIYI.invoke) QIYI.invoke(" + object.toString() + ");";
        core.post(new Runnable() {
            @Override
            public void run() {
                core.loadUrl(url);
            }
        });
        // true only means the load was posted; it says nothing about whether the page ran it.
        return true;

    }

    /**
     * 给前端回调处理结果
     *
     * @param status true 代表回调成功，false 代表回调失败
     */
    public boolean sendResult(HashMap hashMap, boolean status) {
        // The map is wrapped as a JSON object and passed to the JSONObject overload, so both
        // overloads send the same reply shape.
        JSONObject result = new JSONObject(hashMap);
        return sendResult(result, status);
    }

}
