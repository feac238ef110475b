package org.velreren.net.response;

import java.util.Collections;
import java.util.Map;

/**
 * The status, body and headers the server answered with.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    public String toString() {
        return "NetworkResponse{statusCode=" + statusCode + ", length="
                + (data == null ? 0 : data.length) + ", headers=" + headers + "}";
    }
}
