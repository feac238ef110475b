/*
 * Forwards web page console output to a debug channel and passes load progress and page titles to
 * the owning core's panel. Each console message goes through logDebugMessage, which forwards it
 * while a DebugBridge is connected. Otherwise, in a debuggable app, a message naming the debug
 * tools is parsed as JSON to open the bridge and register the default tools.
 */
package com.iqiyi.webcontainer.webview;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iqiyi.webcontainer.debug.DebugBridge;
import com.iqiyi.webcontainer.debug.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发网页控制台消息，并同步加载进度和标题
 */
public class QYChromeClient extends WebChromeClient {

    public static String TAG = QYChromeClient.class.getName();

    public QYWebviewCore webviewCore = null;

    public QYChromeClient(QYWebviewCore webviewCore) {
        this.webviewCore = webviewCore;
    }

    @Deprecated
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        logDebugMessage(message);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        logDebugMessage(consoleMessage.message());
        // Returning false reports the message as not handled by this client.
        return false;
    }

    private void logDebugMessage(String message) {
        if (DebugBridge.getInstance().isConnected()) {
            DebugBridge.getInstance().sendConsole(message);
        } else {
            // the debug tools (and the address they connect to) are for a debuggable app only
            if (message.contains("IQIYIMobileContainerDebugTools")
                    && (webviewCore.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                try {
                    // The whole message must be one JSON object; a missing url or id is not
                    // rejected here.
                    JSONObject json = new JSONObject(message);
                    DebugBridge.connect(json.optString("url"), json.optString("id"), webviewCore);
                    DebugTools.registerDefaults();
                } catch (JSONException e) {
                    // Text that only mentions the marker is logged and dropped, and later messages
                    // are checked again.
                    Log.e(TAG, "Init debug tools error", e);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress and title updates are skipped while no panel is attached.
        if (webviewCore != null && webviewCore.panel != null) {
            webviewCore.panel.updateProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (webviewCore != null && webviewCore.panel != null) {
            webviewCore.panel.notifyPageUpdated(title);
        }
    }
}
