/*
 * Collects the settings of one passport HTTP request in a fluent builder whose setters all return
 * the same instance, then hands itself off for execution. send stores the response callback, wraps
 * the builder in a PassportExBean obtained with code 312 and passes it to the passport module.
 * Whatever handles that message reads the settings back through the getters. build neither copies
 * nor checks anything, so the object sent is exactly the one that was configured.
 */
package com.iqiyi.passportsdk.api.request;

import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Http Request
 */
public class HttpRequestBuilder<T> {
    private String url;
    private int requestType;
    private Map<String, String> headers;
    private Map<String, String> params;
    private JsonResponseParser parser;
    private ResponseCallback callback;
    private Class<T> responseClass;
    /**
     * The connect timeout is in seconds, the read timeout in milliseconds. A value of 0 means none
     * was set.
     */
    private int connectTimeout;
    private int readTimeout;
    private boolean cacheEnabled;
    private Map<String, Object> extraParams;

    /**
     * Private so instances come only from of, which always sets responseClass.
     */
    private HttpRequestBuilder() {}

    /**
     * Builder with target response class
     * @param responseClass target response class
     */
    public static <T> HttpRequestBuilder<T> of(Class<T> responseClass) {
        HttpRequestBuilder<T> builder = new HttpRequestBuilder<>();
        builder.responseClass = responseClass;
        return builder;
    }

    /**
     * set request url
     * @param url url
     */
    public HttpRequestBuilder<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * ApiProxyFactory passes 0 for a GET, with the params in the url, and any other value (1 by
     * default) for a POST, with a params map.
     */
    public HttpRequestBuilder<T> setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public HttpRequestBuilder<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequestBuilder<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequestBuilder<T> setParser(JsonResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequestBuilder<T> setConnectTimeout(int connectTimeoutSeconds) {
        this.connectTimeout = connectTimeoutSeconds;
        return this;
    }

    public HttpRequestBuilder<T> setReadTimeout(int readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
        return this;
    }

    /**
     * Returns this unchanged, so setters called after build still alter the same request.
     */
    public HttpRequestBuilder<T> build() {
        return this;
    }

    /**
     * Every request built by ApiProxyFactory turns this on.
     */
    public HttpRequestBuilder<T> enableCache() {
        this.cacheEnabled = true;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestType() {
        return requestType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * When no parser was set, this lazily creates and caches one that hands the response
     * JSONObject back unchanged, so repeated calls return the same instance.
     */
    public JsonResponseParser getParser() {
        if (parser == null) {
            parser = new JsonResponseParser() {
                @Override
                public Object convert(JSONObject obj) {
                    return parse(obj);
                }

                public JSONObject parse(JSONObject obj) {
                    return obj;
                }
            };
        }
        return parser;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public HttpRequestBuilder<T> setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public void send(ResponseCallback<T> callback) {
        // Set before sendMessage so whoever handles the bean can read it back through getCallback.
        this.callback = callback;
        PassportExBean beanObj = PassportExBean.obtain(312);
        beanObj.obj = this;
        ModuleManager.getInstance().getPassportModule().sendMessage(beanObj);
    }

    @Override
    public String toString() {
        // Prints only url, headers and params; the callback, parser and timeouts are left out.
        return "HttpRequest{" +
                "u='" + url + '\'' +
                ", h=" + headers +
                ", p=" + params +
                '}';
    }
}
