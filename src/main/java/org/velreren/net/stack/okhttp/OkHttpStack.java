package org.velreren.net.stack.okhttp;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import c.aa;
import c.ab;
import c.ac;
import c.ad;
import c.m;
import c.o;
import c.s;
import c.t;
import c.u;
import c.x;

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
    private final x client;
    private HttpDnsResolver httpDns;

    private SSLSocketFactory sslSocketFactory;

    private static final String USER_AGENT = c.a.d_2.a();

    public OkHttpStack(Context context, HttpConfig.StackConfig config) {
        httpDns = new HttpDnsResolver("203.0.113.10", "httpdns.example");
        if (config.getSslCertificates() != null) {
            sslSocketFactory = SslUtils.createSslSocketFactory(config.getSslCertificates(),
                    config.getSslKeyStore(), config.getSslPassword());
        }
        client = createClientBuilder(config).a();
    }

    protected x.a_2 createClientBuilder(HttpConfig.StackConfig config) {
        x.a_2 builder = new x.a_2();

        TimeoutPolicy timeoutForOKHttp = new TimeoutPolicy();
        builder.b(timeoutForOKHttp.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.a( timeoutForOKHttp.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.c( timeoutForOKHttp.getWriteTimeout(), TimeUnit.MILLISECONDS);

        builder.a(m.a);

        // Drops the default user agent, adds socket info for wsc requests and enables tcp no delay for some hosts.
        builder.b(new u() {
            @Override
            public ac intercept(u.a_2 chain) throws IOException {
                aa request = chain.a();
                aa.a_2 newBuilder = request.f();
                if (request.a("User-Agent").contains(USER_AGENT)) {
                    newBuilder.b("User-Agent");
                }
                if (request.a("wsc_header") != null) {
                    Socket socket = null;
                    if (chain.b() != null) {
                        socket = chain.b().b();
                    }
                    t.a_2 newUrlBuilder = request.a().o();
                    if (socket != null) {
                        newUrlBuilder.a("wsc_sp", String.valueOf(socket.getLocalPort()));
                        newUrlBuilder.a("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else {
                        newUrlBuilder.a("wsc_sp", "");
                        newUrlBuilder.a("wsc_iip", "");
                    }
                    newBuilder.a(newUrlBuilder.c()).b("wsc_header");
                }
                if (chain.b() != null) {
                    Socket socket = chain.b().b();
                    if (socket != null && !socket.getTcpNoDelay()) {
                        if (request.a().c()) {
                            String url = request.a().toString();
                            if (url.startsWith("https://iface.example")
                                    || url.startsWith("https://iface2.example")
                                    || url.startsWith("https://cards.example")) {
                                if (HttpLog.DEBUG) {
                                    HttpLog.d("enable tcp no delay. url = "
                                            + request.a());
                                }
                                socket.setTcpNoDelay(true);
                            }
                        }
                    }
                }
                return chain.a(newBuilder.d());
            }
        });

        if (HttpLog.DEBUG
                && Log.isLoggable(HttpLog.TAG, Log.VERBOSE)) {
            builder.b(new LoggingInterceptor());
        }
        
        if(config.useSystemProxy) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if(proxyHost != null && proxyPort > 0) {
                HttpLog.d("System default proxy configuration: host=%s, port=%d",
                        proxyHost, proxyPort);
                final InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
                builder.a(new java.net.Proxy(java.net.Proxy.Type.HTTP, addr));
            }
        }

        if (config.getHostResolver() != null) {
            CustomDns dns = new CustomDns();
            dns.setHostResolver(config.getHostResolver());
            builder.a(dns);
        }
        return builder;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        x tempClient;
        if (HttpLog.DEBUG) {
            request.addMarker("is anti dns hijack request:"+ request.getRetryPolicy().isAntiDnsHijack());
        }
        if (request.getHostResolver() != null || !request.isDefaultRetryPolicy() ||
                request.getUrlBuilder() != null) {
            /**
             * 劫持配置不为空的请求采用Client.Builder created client
             */
            x.a_2 tempBuilder = client.z();
            if (request.getHostResolver() != null) {
                CustomDns dns = new CustomDns();
                dns.setHostResolver(request.getHostResolver());
                tempBuilder.a(dns);
            }
            if (!request.isDefaultRetryPolicy()) {
                tempBuilder.b(request.getRetryPolicy().getReadTimeout(), TimeUnit.MILLISECONDS);
                tempBuilder.a(request.getRetryPolicy().getConnectTimeout(), TimeUnit.MILLISECONDS);
                tempBuilder.c(request.getRetryPolicy().getWriteTimeout(), TimeUnit.MILLISECONDS);
                if (request.getRetryPolicy().isAntiDnsHijack()) {
                    tempBuilder.a(new o() {
                        @Override
                        public List<InetAddress> a(String hostname) throws UnknownHostException {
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
                if (request.getRetryPolicy().isCertificateRetry() && sslSocketFactory != null) {
                    request.addMarker("certificate retry"); //The https retry by certificate strategy
                    tempBuilder.a(sslSocketFactory);
                } else if (request.getRetryPolicy().isFallbackToHttp() && request.getUrl().startsWith("https")) {
                    request.addMarker("fallback to http retry");
                    request.setUrl("http"+request.getUrl().substring("https".length()));
                }
            }
            if (request.getUrlBuilder() != null) {
                addRewriteInterceptor(tempBuilder, request);
            }
            tempClient = tempBuilder.a();
        } else {
            tempClient = client;
        }

        aa.a_2 builder = new aa.a_2();

        Map<String, String> headers = request.getHeaders();
        for (String name : headers.keySet()) {
            builder.b(name, headers.get(name));
        }
        for (String name : additionalHeaders.keySet()) {
            builder.b(name, additionalHeaders.get(name));
        }

        applyMethod(builder, request);

        try {
            builder.a(request.getUrl());
            aa tmpRequest=builder.d();
            c.e_2 call= tempClient.a(tmpRequest);
            request.addMarker("okhttp3 request start...");
            ac okHttpResponse=call.b();
            request.addMarker("okhttp3 request end.");
            ad okBody = okHttpResponse.h();
            HttpResponse response = new HttpResponse(okHttpResponse.c());
            response.content=okBody.byteStream() ;
            response.contentLength = okBody.contentLength();
            response.headers = parseHeaders(okHttpResponse.g());
            response.setProtocol(okHttpResponse.b());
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

    private void addRewriteInterceptor(x.a_2 builder,
                                       final Request<?> request) {
        builder.b(new u() {
            @Override
            public ac intercept(u.a_2 chain) throws IOException {
                aa oldRequest = chain.a();
                aa newRequest = RequestRewriter.generateNewRequest(
                        oldRequest, request);
                return chain.a(newRequest);
            }
        });
    }

    private static void applyMethod(aa.a_2 builder, Request<?> request) {
        switch (request.getMethod()) {
            case GET:
                // Build the request as a GET request.
                builder.a();
                break;
            case DELETE:
                builder.c();
                break;
            case POST:
                // Build the request as a POST request.
                ab body = getRequestBody(request);
                builder.a(body);
                break;
            case PUT:
                // Build the request as a PUT request.
                body = getRequestBody(request);
                builder.c(body);
                break;
            case HEAD:
                builder.b();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static ab getRequestBody(Request<?> request) {
        ab requestBody = null;
        if (request.getBody() != null) {
            Body body = request.getBody();
            requestBody = body.toRequestBody();
        }

        return requestBody;
    }

    protected static Map<String, String> parseHeaders(s headers) {
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        int size = headers.a();

        for (int i = 0; i < size; i++) {
            final String name = headers.a(i);
            final String value = headers.b(i);
            if (name != null) {
                result.put(name, value);
            }
        }

        return result;
    }
}
