/*
 * Sends upload HTTP requests through one shared OkHttp client, either asynchronously, reporting
 * progress, results and numeric error codes to a ResultCallback, or synchronously, returning the
 * raw Response. Both paths copy headers, body and URL from an HttpRequest into an OkHttp Request.
 * The client is built once, on first use, inside a holder class, and its retry interceptor wraps
 * every call made through it.
 */
package com.iqiyi.sdk.upload.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.iqiyi.sdk.upload.callback2.ResultCallback;
import com.iqiyi.sdk.upload.http.request.HttpRequest;
import com.iqiyi.sdk.upload.http.request.ProgressRequestBody;
import com.iqiyi.sdk.upload.report.UploadLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * request sender
 */
public class RequestSender {

    /**
     * ClientHolder is initialised on the first read of its field, so the client, its pool and its
     * threads are built once and lazily, and JVM class initialisation yields one instance even
     * when first reached from several threads.
     */
    public static OkHttpClient getClient(){
        return ClientHolder.client;
    }

    /**
     * enqueue async  http request
     */
    public static void enqueue(Object tag, HttpRequest request, final ResultCallback callback){
        Request.Builder builder = new Request.Builder();

        // When request is null nothing is sent and no callback method runs.
        if(request != null){
            UploadLog.debug("start request : " + request.toString());
            if(tag != null){
                builder.tag(tag);
            }
            // Headers from the request replace any on the builder; a null result leaves the
            // request with only OkHttp's own headers.
            Headers params = request.getHeadersWithParams();
            if(params != null){
                builder.headers(params);
            }
            RequestBody requestBody = null;
            try {
                // On a body error, 102 is reported and the request is not sent.
                requestBody = request.getRequestBodyWithParams();
            } catch (IOException e) {
                callback.reportError(102, null);
                e.printStackTrace();
                return;
            }
            if(requestBody != null ){
                // Each chunk written to the network reports a percentage to the callback.
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,
                        new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(int progress, long total, boolean done) {
                                callback.reportProgress(progress);
                            }
                        });
                // POST is used only when there is a body; otherwise the builder's default GET is
                // sent.
                builder.post(progressRequestBody);
            }
            builder.url(request.getUrlWithQueryString());
            getClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Class equality matches SocketTimeoutException exactly, not its subclasses: a
                    // timeout reports 209, any other I/O failure 208.
                    if(SocketTimeoutException.class.equals(e.getClass())){
                        callback.reportError(
                                209
                               , null);
                    }else{
                        callback.reportError(
                                208
                                , null);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        String messageString = response.body().string();
                        callback.reportResult
                                (messageString);
                        response.body().close();
                    } else {
                        // RetryInterceptor builds a response with code 1111 when the last attempt
                        // threw a SocketTimeoutException, so a timeout that outlasts the retries
                        // reports 209 as onFailure does; any other non-2xx code, including that
                        // interceptor's 0, reports 202.
                        if(response != null && response.code() == 1111){
                            callback.reportError(209,
                                    "response is:" + response.toString());
                        }else{
                            callback.reportError(
                                    202, "response is:" + response.toString());
                        }
                        // Closing the body releases the connection back to the pool.
                        if(response != null && response.body() != null){
                            response.body().close();
                        }

                    }
                }
            });
        }
    }


    /**
     * sync http request
     */
    public static Response execute(Object tag, HttpRequest request)
            throws IOException {
        // Unlike enqueue, there is no progress wrapper, IOExceptions from building the body or
        // from the call reach the caller, and the returned Response is left open for the caller to
        // close.
        Request.Builder builder = new Request.Builder();
        if(request == null){
            return null;
        }

        UploadLog.debug("start request : " + request.toString());

        // Set even when tag is null, unlike enqueue.
        builder.tag(tag);
        Headers params = request.getHeadersWithParams();
        if(params != null){
            builder.headers(params);
        }
        RequestBody requestBody = request.getRequestBodyWithParams();
        if(requestBody != null ){
            builder.post(requestBody);
        }

        builder.url(request.getUrlWithQueryString());
        Call call = getClient().newCall(builder.build());

        return call.execute();
    }

    private static class ClientHolder{
        /**
         * Two retries allow up to three attempts per request.
         */
        private static final RetryInterceptor retryInterceptor =
                new RetryInterceptor(2);
        /**
         * Keeps up to 8 idle connections, each dropped after 30 seconds unused.
         */
        private static final ConnectionPool connectionPool
                = new ConnectionPool(8, 30, TimeUnit.SECONDS);
        /**
         * At most 8 enqueued calls run at the same time on this pool.
         */
        private static final ThreadPoolExecutor executor
                = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);
        private static final Dispatcher dispatcher
                = new Dispatcher(executor);
        /**
         * addInterceptor registers an application interceptor, so the retries apply to enqueue and
         * execute alike.
         */
        private static final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .addInterceptor(retryInterceptor)
                .dispatcher(dispatcher)
                .build();
    }
}
