/*
 * Describes an HTTP request and passes it to a RequestExecutor, which does the sending. Callers
 * obtain an instance from create(), attach parameters with withParams, then call execute with an
 * executor and a ResponseHandler. execute stores the handler before it calls the executor, so the
 * executor can read it through getHandler() and report the outcome there.
 */
package com.iqiyi.x_imsdk.core.client.common.http;

import java.util.Map;

public class HttpRequest<T> {

    private String u;
    private Map<String, String> h;
    private Map<String, String> p;
    private ResponseHandler handler;

    /**
     * Private, so instances come only from create().
     */
    private HttpRequest() {
    }

    public static <T> HttpRequest<T> create() {
        return new HttpRequest<T>();
    }

    public HttpRequest<T> withParams(Map<String, String> params) {
        // Keeps the caller's map reference, so later changes to that map show up in this request.
        p = params;
        return this;
    }

    public Map<String, String> getParams() {
        return p;
    }

    public ResponseHandler getHandler() {
        return handler;
    }

    public void execute(RequestExecutor executor, ResponseHandler<T> handler) {
        this.handler = handler;
        // With a null executor nothing is sent; the handler is stored but is never called from
        // here.
        if (executor != null) {
            executor.execute(this);
        }
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "u='" + u + '\'' +
                ", h=" + h +
                ", p=" + p +
                '}';
    }
}
