/*
 * Snapshot of an outgoing okhttp request handed to a UrlBuilder. It exposes the current URL and
 * the source request's POST parameters, and offers empty header, query and body maps that the
 * builder fills for RequestRewriter to apply.
 */
package org.velreren.net.stack.okhttp;

import android.net.Uri;

import okhttp3.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;


/**
 * Contains the request url, http method and default params of the
 * original okhttp request.
 */
public class RequestInfo {
    private org.velreren.net.Request sourceRequest;
    private Request request;
    private String url;
    private String method;
    private Uri uri;

    private Map<String, String> cachedQueryParams;
    private Map<String, String> cachedBodyParams;
    private Map<String, String> defaultParams;

    private Map<String, String> headers;
    private Map<String, String> urlParams;
    private Map<String, String> bodyParams;

    /**
     * Package-private; one instance is made per rewrite, so the maps start empty each time.
     */
    RequestInfo(Request request, org.velreren.net.Request sourceRequest) {
        reset(request, sourceRequest);
    }

    private void reset(Request request, org.velreren.net.Request sourceRequest) {
        this.request = request;
        this.sourceRequest = sourceRequest;
        this.url = request.url().toString();
        this.uri = Uri.parse(url);
        this.method = request.method();
        this.cachedBodyParams = null;
        this.cachedQueryParams = null;
        this.defaultParams = null;
        this.headers = new HashMap<String, String>();
        this.urlParams = new HashMap<String, String>();
        this.bodyParams = new HashMap<String, String>();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getDefaultParams() {
        if (defaultParams == null) {
            defaultParams = collectDefaultParams(sourceRequest);
        }
        // Collected on first call and cached; callers get a read-only view and must put overrides
        // into getBodyParams instead.
        return Collections.unmodifiableMap(defaultParams);
    }

    public Map<String, String> getHeaders() {
        // Returned live, not copied, so a UrlBuilder's puts reach the rewriter directly.
        return headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    private Map<String, String> collectDefaultParams(org.velreren.net.Request request) {
        Map<String, String> params = new HashMap<String, String>();
        // Only POST requests contribute defaults; any other method, or null params, gives an empty
        // map.
        if (request.getMethod().equals(org.velreren.net.Request.Method.POST) && request.getParams() != null) {
            params.putAll(request.getParams());
        }
        return params;
    }
}
