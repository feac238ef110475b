package org.velreren.net.response;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;

/**
 * The raw answer of an HttpStack; content is the body stream, to be read once.
 */
public class HttpResponse {
    public final int statusCode;
    public InputStream content;
    public long contentLength = -1;
    public Map<String, String> headers;
    private Protocol protocol;
    private Request request;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
