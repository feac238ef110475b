/*
 * Retries a request through the OkHttp chain while it throws or returns a non-2xx response, for up
 * to maxRetries extra attempts. If the final attempt threw, it returns a synthetic response whose
 * code records whether that exception was a socket timeout.
 */
package com.iqiyi.sdk.upload.http;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import com.iqiyi.sdk.upload.report.UploadLog;

import java.net.SocketTimeoutException;

/**
 * okhttp retry
 */
public class RetryInterceptor implements Interceptor {

    public int maxRetries;
    /**
     * Written by tryProceed on each exception and read after the retry loop; 1111 marks a
     * SocketTimeoutException, 0 anything else.
     */
    private int errorCode = 0 ;

    public RetryInterceptor(int maxRetry) {
        this.maxRetries = maxRetry;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        Request request = chain.request();
        int retryTime = 0;
        Response response = tryProceed(chain, request);
        while ((response == null || !response.isSuccessful())
                && retryTime < maxRetries) {
            retryTime++;
            if (response != null) {
                // An unused response must be closed before proceeding again, or its connection is
                // not released.
                response.close();
            }
            UploadLog.errorWithTag("RetryIntercepter", "maxRetry:" + maxRetries + ", retryTime:" +
                            retryTime
            );
            response = tryProceed(chain, request);
        }
        // Example: with maxRetries 2, three timeouts leave response null here, and the built
        // response carries code 1111.
        if (response == null) {
            Response.Builder builder = new Response.Builder();
            builder.request(request);
            builder.protocol(Protocol.HTTP_1_1);
            builder.message("");
            builder.code(errorCode);
            response = builder.build();
        }
        return response;
    }

    public Response tryProceed(Interceptor.Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            if(SocketTimeoutException.class.equals(e.getClass())){
                errorCode = 1111;
            }else{
                errorCode = 0;
            }
        }
        return response;
    }
}
