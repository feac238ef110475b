package com.iqiyi.sdk.upload.http;

import c.aa;
import c.ab;
import c.ac;
import c.e_2;
import c.f;
import c.j;
import c.n;
import c.s;
import c.x;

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
     * Every request shares one lazily created client, built when ClientHolder is first used.
     */
    public static x getClient(){
        return ClientHolder.client;
    }

    /**
     * enqueue async  http request
     */
    public static void enqueue(Object tag, HttpRequest request, final ResultCallback callback){
        aa.a_2 builder = new aa.a_2();

        if(request != null){
            UploadLog.debug("start request : " + request.toString());
            if(tag != null){
                builder.a(tag);
            }
            s params = request.getHeadersWithParams();
            if(params != null){
                builder.a(params);
            }
            ab requestBody = null;
            try {
                // On a body error, 102 is reported, but the request is still sent without a body.
                requestBody = request.getRequestBodyWithParams();
            } catch (IOException e) {
                callback.reportError(102, null);
                e.printStackTrace();
            }
            // Only async requests are wrapped for progress; execute sends the body as is.
            if(requestBody != null ){
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,
                        new ProgressRequestBody.ProgressListener() {
                            @Override
                            public void onProgress(int progress, long total, boolean done) {
                                callback.reportProgress(progress);
                            }
                        });
                builder.a(progressRequestBody);
            }
            builder.a(request.getUrlWithQueryString());
            getClient().a(builder.d()).a(new f() {
                @Override
                public void onFailure(e_2 call, IOException e) {
                    // Timeouts are reported as 209 and other network failures as 208.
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
                public void onResponse(e_2 call, ac response) {
                    if (response != null && response.d()) {
                        // The body is read as a string before the callback runs, and closed after
                        // it returns.
                        String messageString = response.h().string();
                        callback.reportResult
                                (messageString);
                        response.h().close();
                    } else {
                        // Code 1111 is the synthetic timeout response built by RetryInterceptor,
                        // so it is reported as 209 like a real timeout. Other non-success
                        // responses are reported as 202.
                        if(response != null && response.c() == 1111){
                            callback.reportError(209,
                                    "response is:" + response.toString());
                        }else{
                            callback.reportError(
                                    202, "response is:" + response.toString());
                        }

                    }
                }
            });
        }
    }


    /**
     * sync http request
     */
    public static ac execute(Object tag, HttpRequest request)
            throws IOException {
        aa.a_2 builder = new aa.a_2();
        // A null request returns null here, while enqueue silently does nothing.
        if(request == null){
            return null;
        }

        UploadLog.debug("start request : " + request.toString());

        // Unlike enqueue, the tag is passed on even when it is null.
        builder.a(tag);
        s params = request.getHeadersWithParams();
        if(params != null){
            builder.a(params);
        }
        ab requestBody = request.getRequestBodyWithParams();
        if(requestBody != null ){
            builder.a(requestBody);
        }

        builder.a(request.getUrlWithQueryString());
        e_2 call = getClient().a(builder.d());

        return call.b();
    }

    private static class ClientHolder{
        /**
         * The retry interceptor allows two retries and is shared by all calls; the client allows
         * eight pooled connections kept for 30 seconds, runs async calls on eight threads, and
         * uses 30 second connect, read and write timeouts.
         */
        private static final RetryInterceptor retryInterceptor =
                new RetryInterceptor(2);
        private static final j connectionPool
                = new j(8, 30, TimeUnit.SECONDS);
        private static final ThreadPoolExecutor executor
                = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);
        private static final n dispatcher
                = new n(executor);
        private static final x client = new x.a_2()
                .a(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .a(connectionPool)
                .a(retryInterceptor)
                .a(dispatcher)
                .a();
    }
}
