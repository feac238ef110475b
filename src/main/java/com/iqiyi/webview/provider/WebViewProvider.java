package com.iqiyi.webview.provider;

import org.velreren.basecore.widget.commonwebview.CommonJsBridge;

/**
 * Supplies the JS bridge used as the web view.
 */
public interface WebViewProvider {
    CommonJsBridge getWebView();
}
