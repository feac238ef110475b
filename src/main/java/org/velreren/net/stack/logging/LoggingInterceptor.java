package org.velreren.net.stack.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.HttpLog;

/**
 * Logs each request's method and url, and the status and time of its response.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        HttpLog.d("--> %s %s", request.method(), request.url());
        Response response = chain.proceed(request);
        HttpLog.d("<-- %d %s (%d ms)", response.code(), request.url(),
                (System.nanoTime() - start) / 1000000);
        return response;
    }
}
