/*
 * Executes framework requests synchronously on okhttp. A single base client is built once from the
 * stack config. performRequest either reuses it or derives a per-request client that shares its
 * setup but swaps in the request's own resolver, timeouts, HTTP-based DNS, certificate factory or
 * URL rewriting. The framework request's headers, method and body are copied onto an okhttp
 * request, and the okhttp response becomes an HttpResponse whose content stream is left open for
 * the caller.
 */
package org.velreren.net.stack.okhttp;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.velreren.net.HttpConfig;
import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.body.Body;
import org.velreren.net.policy.TimeoutPolicy;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.ssl.SslUtils;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.logging.LoggingInterceptor;

public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;
    /**
     * Shared by every anti-hijack lookup from this stack, so its preferred server is looked up
     * once and then reused.
     */
    private HttpDnsResolver httpDns;

    /**
     * Built only when the config has certificates; it stays null otherwise, which turns off
     * certificate retries.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Ten MiB disk cache size, used only when the config gives a cache directory.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Okhttp's own default User-Agent, used to spot and remove that header.
     */
    private static final String USER_AGENT = Version.userAgent();

    public OkHttpStack(Context context, HttpConfig.StackConfig config) {
        httpDns = new HttpDnsResolver("203.0.113.10", "httpdns.example");
        // The SSL factory is not installed on the base client; only certificate-retry requests get
        // it.
        if (config.getSslCertificates() != null) {
            sslSocketFactory = SslUtils.createSslSocketFactory(config.getSslCertificates(),
                    config.getSslKeyStore(), config.getSslPassword());
        }
        client = createClientBuilder(config).build();
    }

    protected OkHttpClient.Builder createClientBuilder(HttpConfig.StackConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A fresh default policy sets the base timeouts, so the config has no say in them;
        // per-request values are applied later in performRequest.
        TimeoutPolicy timeoutForOKHttp = new TimeoutPolicy();
        builder.readTimeout(timeoutForOKHttp.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.connectTimeout( timeoutForOKHttp.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout( timeoutForOKHttp.getWriteTimeout(), TimeUnit.MILLISECONDS);

        // Okhttp itself stores and sends no cookies; any cookie must arrive as an explicit header.
        builder.cookieJar(CookieJar.NO_COOKIES);

        // Drops the default user agent, adds socket info for wsc requests and enables tcp no delay for some hosts.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                okhttp3.Request.Builder newBuilder = request.newBuilder();
                // As a network interceptor this sees the default User-Agent that okhttp adds, so
                // removing it here means no User-Agent is sent unless the caller's value lacks
                // that text.
                if (request.header("User-Agent").contains(USER_AGENT)) {
                    newBuilder.removeHeader("User-Agent");
                }
                // The wsc_header header only marks the request. It is replaced by wsc_sp (the
                // local port) and wsc_iip (the local address) query parameters, both empty when no
                // socket is available, and is never sent itself.
                if (request.header("wsc_header") != null) {
                    Socket socket = null;
                    if (chain.connection() != null) {
                        socket = chain.connection().socket();
                    }
                    HttpUrl.Builder newUrlBuilder = request.url().newBuilder();
                    if (socket != null) {
                        newUrlBuilder.addQueryParameter("wsc_sp", String.valueOf(socket.getLocalPort()));
                        newUrlBuilder.addQueryParameter("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else {
                        newUrlBuilder.addQueryParameter("wsc_sp", "");
                        newUrlBuilder.addQueryParameter("wsc_iip", "");
                    }
                    newBuilder.url(newUrlBuilder.build()).removeHeader("wsc_header");
                }
                if (chain.connection() != null) {
                    Socket socket = chain.connection().socket();
                    // Nagle is turned off only for a fixed set of HTTPS URL prefixes; the flag
                    // stays on the pooled socket, so later requests that reuse that connection
                    // keep it too.
                    if (socket != null && !socket.getTcpNoDelay()) {
                        if (request.url().isHttps()) {
                            String url = request.url().toString();
                            if (url.startsWith("https://iface.example")
                                    || url.startsWith("https://iface2.example")
                                    || url.startsWith("https://cards.example")) {
                                if (HttpLog.DEBUG) {
                                    HttpLog.d("enable tcp no delay. url = "
                                            + request.url());
                                }
                                socket.setTcpNoDelay(true);
                            }
                        }
                    }
                }
                // Proceeds with the rebuilt request even when nothing was changed.
                return chain.proceed(newBuilder.build());
            }
        });

        // Logging is added after the first interceptor, so it records the request as already
        // rewritten.
        if (HttpLog.DEBUG
                && Log.isLoggable(HttpLog.TAG, Log.VERBOSE)) {
            builder.addNetworkInterceptor(new LoggingInterceptor());
        }
        
        // An HTTP proxy is set only when the system reports both a host and a positive port;
        // otherwise okhttp's default proxy selection applies.
        if(config.useSystemProxy) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if(proxyHost != null && proxyPort > 0) {
                HttpLog.d("System default proxy configuration: host=%s, port=%d",
                        proxyHost, proxyPort);
                final InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
                builder.proxy(new java.net.Proxy(java.net.Proxy.Type.HTTP, addr));
            }
        }

        // A config-level resolver applies to every request; a request's own resolver or
        // anti-hijack DNS overrides it on the derived client.
        if (config.getHostResolver() != null) {
            CustomDns dns = new CustomDns();
            dns.setHostResolver(config.getHostResolver());
            builder.dns(dns);
        }
        if (config.getCacheDir() != null) {
            builder.cache(new Cache(config.getCacheDir(), HTTP_CACHE_SIZE));
        }
        return builder;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        OkHttpClient tempClient;
        if (HttpLog.DEBUG) {
            request.addMarker("is anti dns hijack request:"+ request.getRetryPolicy().isAntiDnsHijack());
        }
        // A derived client is needed only for a request resolver, a non-default retry policy or a
        // URL builder; newBuilder shares the base client's pool and settings, so only the pieces
        // below change.
        if (request.getHostResolver() != null || !request.isDefaultRetryPolicy() ||
                request.getUrlBuilder() != null) {
            /**
             * 劫持配置不为空的请求采用Client.Builder created client
             */
            OkHttpClient.Builder tempBuilder = client.newBuilder();
            if (request.getHostResolver() != null) {
                CustomDns dns = new CustomDns();
                dns.setHostResolver(request.getHostResolver());
                tempBuilder.dns(dns);
            }
            // Later dns() calls win, so the anti-hijack DNS below replaces a request resolver set
            // above.
            if (!request.isDefaultRetryPolicy()) {
                tempBuilder.readTimeout(request.getRetryPolicy().getReadTimeout(), TimeUnit.MILLISECONDS);
                tempBuilder.connectTimeout(request.getRetryPolicy().getConnectTimeout(), TimeUnit.MILLISECONDS);
                tempBuilder.writeTimeout(request.getRetryPolicy().getWriteTimeout(), TimeUnit.MILLISECONDS);
                if (request.getRetryPolicy().isAntiDnsHijack()) {
                    tempBuilder.dns(new Dns() {
                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            // Resolver errors are swallowed and an empty list comes back; there is
                            // no fallback to system DNS.
                            if (hostname == null) throw new UnknownHostException("hostname == null");
                            String ip = null;
                            try {
                                ip = httpDns.resolve(hostname);
                            } catch (Exception e) {
                                ip = null;
                            }
                            if (HttpLog.DEBUG) {
                                request.addMarker("dns loop up ip:"+(ip==null?"null":ip));
                            }
                            List<InetAddress> result = new ArrayList<InetAddress>();
                            if (!TextUtils.isEmpty(ip)) {
                                result.add(InetAddress.getByName(ip));
                            }
                            return result;
                        }
                    });
                }
                // Certificate retry takes precedence over HTTP fallback, and it needs the factory
                // built from the config certificates.
                if (request.getRetryPolicy().isCertificateRetry() && sslSocketFactory != null) {
                    request.addMarker("certificate retry"); //The https retry by certificate strategy
                    tempBuilder.sslSocketFactory(sslSocketFactory);
                } else if (request.getRetryPolicy().isFallbackToHttp() && request.getUrl().startsWith("https")) {
                    request.addMarker("fallback to http retry");
                    request.setUrl("http"+request.getUrl().substring("https".length()));
                }
            }
            // Added after the common interceptor, so the rewriter sees the request already
            // stripped of its marker header and default User-Agent.
            if (request.getUrlBuilder() != null) {
                addRewriteInterceptor(tempBuilder, request);
            }
            tempClient = tempBuilder.build();
        } else {
            tempClient = client;
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        Map<String, String> headers = request.getHeaders();
        // addHeader keeps duplicates, so a name present in both maps is sent twice, request
        // headers first.
        for (String name : headers.keySet()) {
            builder.addHeader(name, headers.get(name));
        }
        for (String name : additionalHeaders.keySet()) {
            builder.addHeader(name, additionalHeaders.get(name));
        }

        applyMethod(builder, request);

        try {
            builder.url(request.getUrl());
            okhttp3.Request tmpRequest=builder.build();
            Call call= tempClient.newCall(tmpRequest);
            request.addMarker("okhttp3 request start...");
            // Blocks the calling thread until the headers arrive; the body is read later through
            // the stream.
            Response okHttpResponse=call.execute();
            request.addMarker("okhttp3 request end.");
            ResponseBody okBody = okHttpResponse.body();
            HttpResponse response = new HttpResponse(okHttpResponse.code());
            // The body is not closed here; its stream is handed over with the HttpResponse, and
            // its length is -1 when unknown.
            response.content=okBody.byteStream() ;
            response.contentLength = okBody.contentLength();
            response.headers = parseHeaders(okHttpResponse.headers());
            response.setProtocol(okHttpResponse.protocol());
            response.setRequest(tmpRequest);
            return response;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | IllegalArgumentException e) {
            if (HttpLog.DEBUG) {
                HttpLog.d("throw exception " + request.getUrl());
            } else {
                throw new IOException(e.getMessage(), e);
            }
            throw e;
        }
    }

    private void addRewriteInterceptor(OkHttpClient.Builder builder,
                                       final Request<?> request) {
        // Runs once per network attempt, so the rewrite is applied again on redirects and retries,
        // each time to the request okhttp is about to send.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request oldRequest = chain.request();
                okhttp3.Request newRequest = RequestRewriter.generateNewRequest(
                        oldRequest, request);
                return chain.proceed(newRequest);
            }
        });
    }

    /**
     * Maps the framework method onto the builder; POST and PUT take their body from
     * getRequestBody, and any other method throws IllegalStateException.
     */
    private static void applyMethod(okhttp3.Request.Builder builder, Request<?> request) {
        switch (request.getMethod()) {
            case GET:
                // Build the request as a GET request.
                builder.get();
                break;
            case DELETE:
                builder.delete();
                break;
            case POST:
                // Build the request as a POST request.
                RequestBody body = getRequestBody(request);
                builder.post(body);
                break;
            case PUT:
                // Build the request as a PUT request.
                body = getRequestBody(request);
                builder.put(body);
                break;
            case HEAD:
                builder.head();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Returns null when the request has no Body, otherwise the Body's own conversion.
     */
    private static RequestBody getRequestBody(Request<?> request) {
        RequestBody requestBody = null;
        if (request.getBody() != null) {
            Body body = request.getBody();
            requestBody = body.toRequestBody();
        }

        return requestBody;
    }

    /**
     * Headers are keyed case-insensitively, and a repeated name keeps only its last value, so two
     * Set-Cookie lines leave just the second.
     */
    protected static Map<String, String> parseHeaders(Headers headers) {
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        int size = headers.size();

        for (int i = 0; i < size; i++) {
            final String name = headers.name(i);
            final String value = headers.value(i);
            if (name != null) {
                result.put(name, value);
            }
        }

        return result;
    }
}
