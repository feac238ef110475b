/*
 * Wraps one OkHttpClient that sends asynchronous GET requests with shared 30-second timeouts, a
 * connection pool and a dispatcher backed by its own thread pool. Callers pass an OkHttp Callback
 * to send, and results arrive on dispatcher threads rather than on the caller's thread.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.iqiyi.pushsdk.log.Logger;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushHttpClient {
    private static final String TAG = PushHttpClient.class.getSimpleName();
    private static int CORE_POOL_SIZE = 10;
    private static int TIMEOUT_SECONDS = 30;
    private final OkHttpClient httpClient;

    private ThreadPoolExecutor executor;
    private Dispatcher dispatcher;

    public PushHttpClient() {
        // Keeps up to 10 idle connections and evicts each one after 30 idle seconds.
        ConnectionPool connectionPool = new ConnectionPool(CORE_POOL_SIZE,
                TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // Two threads per processor plus one, so 4 cores gives 9; this fixes the size of the pool
        // that runs enqueued calls.
        int coreThreadSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        Logger.debug(TAG, "core thread pool size is " + coreThreadSize);

        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(coreThreadSize);
        executor.setKeepAliveTime(20, TimeUnit.SECONDS);
        // Lets even core threads exit after 20 idle seconds, so an idle client holds no threads.
        executor.allowCoreThreadTimeOut(true);

        dispatcher = new Dispatcher(executor);

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .retryOnConnectionFailure(true)
                .dispatcher(dispatcher)
                .build();
    }

    public void send(Context icontext, String url, final Callback responseHandler) {
        try {
            doRequest(icontext, url, responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void doRequest(Context context, String url, Callback responseHandler) throws IOException {
        Request.Builder request = new Request.Builder();

        // A null url sends nothing, and the callback is never invoked.
        if (url != null) {
            Logger.debug(TAG, "start request : " + url);
            request.url(url);
            httpClient.newCall(request.build()).enqueue(responseHandler);
        }
    }
}
