/*
 * Base WebView client for the container. Resource requests are first offered to
 * OfflineResourceLoader, and on a miss they fall through to the default WebViewClient behaviour.
 * Navigation decisions go through handleUrl, and page start and finish events are pushed to the
 * core's panel. The error, SSL and auth overrides only delegate to super.
 */
package com.iqiyi.webcontainer.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.webcontainer.interactive.QYWebContainer;

public class QYWebViewClient extends WebViewClient {

    public QYWebviewCore webviewCore = null;
    /**
     * Built in the constructor with the same core, so each client owns one loader.
     */
    public OfflineResourceLoader resourceLoader = null;

    public QYWebViewClient(QYWebviewCore webviewCore) {
        this.webviewCore = webviewCore;
        this.resourceLoader = new OfflineResourceLoader(webviewCore);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.e("hh", "444");
        // Pre-API-21 path, doing the same offline lookup as the request-based overload.
        WebResourceResponse response = loadOfflineResponse(url);
        if (response == null) {
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.e("hh", "333");
        // A null request is looked up as an empty string, and on a miss super gets the null
        // request.
        String url = (request != null) ? request.getUrl().toString() : "";
        WebResourceResponse response = loadOfflineResponse(url);
        if (response == null) {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    public WebResourceResponse loadOfflineResponse(String url) {
        WebResourceResponse response = null;
        if (url != null) {
            // The URL is lowercased before lookup, so /App.JS is checked against the cache as
            // /app.js.
            String urlLowCase = url.toLowerCase();
            response = resourceLoader.loadResponse(urlLowCase);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    /**
     * request.getUrl() exists only from API 21, which is why this overload is marked that way.
     */
    @RequiresApi(api = 21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    public boolean handleUrl(String url) {
        boolean bRet = true;
        if (url != null) {
            String urlLowCase = url.toLowerCase();
            bRet = resourceLoader.isNullUrl(urlLowCase);
        }
        if (!bRet) {
            if (webviewCore != null && webviewCore.panel != null) {
                // A navigation that goes ahead reports notifyPageStarted here and again in
                // onPageStarted, so the panel can see the same url twice.
                webviewCore.panel.notifyPageStarted(url);
            }
        }
        return bRet;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (webviewCore != null && webviewCore.panel != null) {
            webviewCore.panel.notifyPageStarted(url);
            // Sets a title from the url at page start; QYChromeClient.onReceivedTitle later passes
            // the page's own title to the panel.
            if (webviewCore.panel.activity != null) {
                ((QYWebContainer) webviewCore.panel.activity).updateTitleFromUrl(url);
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webviewCore != null && webviewCore.panel != null) {
            // The panel is told before super runs.
            webviewCore.panel.notifyPageFinished(url);
        }
        super.onPageFinished(view, url);
    }

}
