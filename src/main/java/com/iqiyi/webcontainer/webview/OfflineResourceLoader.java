/*
 * Serves WebView requests from the CacheManager offline package. When caching is active and the
 * URL is both allowed and stored, the stored bytes become a WebResourceResponse whose MIME type
 * comes from the URL's path suffix. A null return tells the caller to fall back to the network.
 */
package com.iqiyi.webcontainer.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.iqiyi.webcontainer.b.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 加载离线包
 */

public class OfflineResourceLoader {

    public QYWebviewCore webviewCore = null;

    public OfflineResourceLoader(QYWebviewCore webviewCore) {
        this.webviewCore = webviewCore;
    }


    /*
    * 判断此url是否为空
    * @param url String
    *
    * @return boolean
    * */
    public boolean isNullUrl(String url) {
        // Only null counts here; an empty string returns false.
        return url == null;
    }

    /**
     * 加载离线包资源
     *
     * @param url String, 请求的url
     * @return WebResourceResponse
     */
    public WebResourceResponse loadResponse(String url) {
        if (CacheManager.getInstance().isReady()) {

        }

        if (CacheManager.getInstance().remove(url)) {

        }
        // 验证离线包中是否存在此文件
        Uri uri;
        // All three checks must pass before any bytes are read.
        if (CacheManager.getInstance().isActive() && CacheManager.getInstance().isAllowed(url) &&
                CacheManager.getInstance().contains(url)) {
            byte[] bodyBytes = CacheManager.getInstance().readBytes(url);
            // Empty content counts as a miss, so the network serves the resource instead.
            if (bodyBytes.length > 0) {
                uri = Uri.parse(url);
                return buildResponse(bodyBytes, uri);
            }
        }
        return null;
    }

    private WebResourceResponse buildResponse(byte[] body, Uri uri) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme());
        uriBuilder.authority(uri.getHost());
        uriBuilder.path(uri.getPath());
        String url = uriBuilder.build().toString();
        InputStream stream = new ByteArrayInputStream(body);
        if (url.endsWith("js")) {
            return new WebResourceResponse("application/x-javascript", "UTF-8", stream);
        } else if (url.endsWith("css")) {
            return new WebResourceResponse("text/css", "UTF-8", stream);
        } else if (url.endsWith("jpg") || url.endsWith("jpeg")) {
            return new WebResourceResponse("image/jpeg", "UTF-8", stream);
        } else if (url.endsWith("html")) {
            return new WebResourceResponse("text/html", "UTF-8", stream);
        }
        // Any other suffix, such as png, returns null, so that resource comes from the network
        // even when it is cached.
        return null;
    }
}
