package org.velreren.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velreren.basecore.utils.StringUtils;
import org.velreren.net.body.Body;
import org.velreren.net.body.FormBody;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.policy.TimeoutPolicy;
import org.velreren.net.stack.HostResolver;
import org.velreren.net.stack.UrlBuilder;

/**
 * An HTTP request of the app. Made with {@link Builder}, sent with {@link #sendRequest}; the
 * result reaches the callback on the main thread.
 *
 * @param <T> the type of the parsed result
 */
public class Request<T> {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    private String url;
    private final Method method;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Body body;
    private final ResponseConverter<T> parser;
    private final Class<?> responseType;
    private final Object tag;
    private final TimeoutPolicy retryPolicy;
    private final boolean defaultRetryPolicy;
    private final int maxRetry;
    private String paramsEncoding = "UTF-8";
    private HostResolver hostResolver;
    private UrlBuilder urlBuilder;
    private volatile boolean canceled;
    private final List<String> markers = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    private Request(Builder<?> builder, Class<?> responseType) {
        this.method = builder.method;
        this.params = new LinkedHashMap<String, String>(builder.params);
        String url = builder.secure && builder.url != null && builder.url.startsWith("http://")
                ? "https://" + builder.url.substring("http://".length()) : builder.url;
        // Only POST and PUT send the params as a body; the other methods carry them in the query.
        this.url = method == Method.POST || method == Method.PUT ? url
                : StringUtils.appendParams(url, new LinkedHashMap<String, String>(params));
        this.headers = new LinkedHashMap<String, String>(builder.headers);
        this.body = builder.body;
        this.parser = (ResponseConverter<T>) builder.parser;
        this.responseType = responseType;
        this.tag = builder.tag;
        this.retryPolicy = builder.timeoutPolicy == null ? new TimeoutPolicy() : builder.timeoutPolicy;
        this.defaultRetryPolicy = builder.timeoutPolicy == null;
        this.maxRetry = builder.retryOnFail ? builder.maxRetry : 0;
        this.hostResolver = builder.hostResolver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public Object getTag() {
        return tag;
    }

    public ResponseConverter<T> getParser() {
        return parser;
    }

    public Class<?> getResponseType() {
        return responseType;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public String getParamsEncoding() {
        return paramsEncoding;
    }

    public void setParamEncoding(String encoding) {
        this.paramsEncoding = encoding;
    }

    public void setEncoding(String encoding) {
        setParamEncoding(encoding);
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + paramsEncoding;
    }

    /**
     * The body set on the builder; else, for POST and PUT, the params as a form.
     */
    public Body getBody() {
        if (body != null) {
            return body;
        }
        if ((method == Method.POST || method == Method.PUT) && !params.isEmpty()) {
            return new FormBody(params);
        }
        return null;
    }

    public byte[] encodeParameters(Map<String, String> params, String encoding) {
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encoding));
            }
            return encoded.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    public TimeoutPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isDefaultRetryPolicy() {
        return defaultRetryPolicy;
    }

    public HostResolver getHostResolver() {
        return hostResolver;
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    public void addMarker(String marker) {
        synchronized (markers) {
            markers.add(marker);
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void sendRequest(ResponseCallback<T> callback) {
        RequestManager.getInstance().sendRequest(this, callback);
    }

    /**
     * Builds a {@link Request}. A request is GET unless method() says otherwise, is retried once
     * after an I/O failure unless retryOnFail(false), and uses the default timeouts unless
     * timeout() gives others.
     */
    public static class Builder<T> {
        private String url;
        private Method method = Method.GET;
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private Body body;
        private ResponseConverter<?> parser;
        private Object tag;
        private TimeoutPolicy timeoutPolicy;
        private boolean retryOnFail = true;
        private int maxRetry = 1;
        private boolean secure;
        private HostResolver hostResolver;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> parser(ResponseConverter<?> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder<T> body(Body body) {
            this.body = body;
            return this;
        }

        /** Connect, read and write timeouts in milliseconds. */
        public Builder<T> timeout(int connectTimeout, int readTimeout, int writeTimeout) {
            this.timeoutPolicy = new TimeoutPolicy(connectTimeout, readTimeout, writeTimeout);
            return this;
        }

        /** Connect timeout in milliseconds; reads and writes keep the default timeouts. */
        public Builder<T> connectTimeout(int connectTimeout) {
            return timeout(connectTimeout, TimeoutPolicy.DEFAULT_TIMEOUT_MS, TimeoutPolicy.DEFAULT_TIMEOUT_MS);
        }

        /** Read timeout in milliseconds; the other timeouts stay as they are. */
        public Builder<T> readTimeout(int readTimeout) {
            TimeoutPolicy current = timeoutPolicy != null ? timeoutPolicy : new TimeoutPolicy();
            return timeout(current.getConnectTimeout(), readTimeout, current.getWriteTimeout());
        }

        /** The answer is not taken from the HTTP cache. */
        public Builder<T> noCache() {
            return addHeader("Cache-Control", "no-cache");
        }

        /** Resolves the request's host with this resolver before the system DNS. */
        public Builder<T> dnsPolicy(HostResolver hostResolver) {
            this.hostResolver = hostResolver;
            return this;
        }

        public Builder<T> retryOnFail(boolean retryOnFail) {
            this.retryOnFail = retryOnFail;
            return this;
        }

        public Builder<T> maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        /** This library adds no default params of its own, so there is nothing to leave out. */
        public Builder<T> disableAutoAddParams() {
            return this;
        }

        /** Sends the request over https. */
        public Builder<T> secure() {
            this.secure = true;
            return this;
        }

        /** Back to the default timeouts and retry. */
        public Builder<T> prepare() {
            this.timeoutPolicy = null;
            this.retryOnFail = true;
            this.maxRetry = 1;
            return this;
        }

        public Builder<T> applyDefaults() {
            return prepare();
        }

        public Builder<T> applyDefaultSettings() {
            return prepare();
        }

        public Builder<T> withDefaults() {
            return prepare();
        }

        /**
         * The request, answering with what the parser makes of the body; without a parser, the
         * body as text when responseType is String or Object.
         */
        public <R> Request<R> build(Class<?> responseType) {
            return new Request<R>(this, responseType);
        }
    }
}
