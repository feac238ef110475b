/*
 * Turns off offline-resource interception: both shouldInterceptRequest overloads log and return
 * null, so every resource loads from the network instead of going through the offline lookup
 * inherited from QYWebViewClient.
 */
package com.iqiyi.webcontainer.webview;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 不拦截任何资源请求
 */

public class DebugWebViewClient extends QYWebViewClient {

    /**
     * Only request interception changes; navigation handling and page callbacks stay as
     * QYWebViewClient defines them.
     */
    public DebugWebViewClient(QYWebviewCore webviewCore) {
        super(webviewCore);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.e("hh", "111");
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.e("hh", "222");
        return null;
    }

}
