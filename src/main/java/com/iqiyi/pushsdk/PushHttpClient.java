package com.iqiyi.pushsdk;

import android.content.Context;

import c.aa;
import c.f;
import c.j;
import c.n;
import c.x;

import com.iqiyi.pushsdk.log.Logger;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushHttpClient {
    private static final String TAG = PushHttpClient.class.getSimpleName();
    private static int CORE_POOL_SIZE = 10;
    private static int TIMEOUT_SECONDS = 30;
    private final x httpClient;

    private ThreadPoolExecutor executor;
    private n dispatcher;

    public PushHttpClient() {
        j connectionPool = new j(CORE_POOL_SIZE,
                TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // With 4 cores this gives 9 threads; core threads may time out after 20 seconds idle, so
        // the pool can shrink to zero.
        int coreThreadSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        Logger.joinMessage("core thread pool size is " + coreThreadSize);

        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(coreThreadSize);
        executor.setKeepAliveTime(20, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);

        dispatcher = new n(executor);

        // The same 30-second limit is applied to each of the three timeouts.
        httpClient = new x.a_2()
                .a(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .b(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .c(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .a(connectionPool)
                .a(true)
                .a(dispatcher)
                .a();
    }

    /**
     * Request failures are only printed, and the handler is not told about them.
     */
    public void send(Context icontext, String url, final f responseHandler) {
        try {
            doRequest(icontext, url, responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void doRequest(Context context, String url, f responseHandler) throws IOException {
        aa.a_2 request = new aa.a_2();

        // A null url sends nothing and the handler is never called.
        if (url != null) {
            Logger.joinMessage("start request : " + url);
            request.a(url);
            httpClient.a(request.d()).a(responseHandler);
        }
    }
}
