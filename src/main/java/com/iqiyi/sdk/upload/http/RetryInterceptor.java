package com.iqiyi.sdk.upload.http;

import c.aa;
import c.ac;
import c.u;
import c.y;

import com.iqiyi.sdk.upload.report.UploadLog;

import java.net.SocketTimeoutException;

/**
 * okhttp retry
 */
public class RetryInterceptor implements u {

    /**
     * Number of extra attempts after the first, so a value of 2 allows up to three calls per
     * request.
     */
    public int maxRetries;
    /**
     * Shared by every request through this interceptor, so concurrent calls can overwrite each
     * other's code.
     */
    private int errorCode = 0 ;

    public RetryInterceptor(int maxRetry) {
        this.maxRetries = maxRetry;
    }

    @Override
    public ac intercept(u.a_2 chain) {
        aa request = chain.a();
        int retryTime = 0;
        ac response = tryProceed(chain, request);
        // Retries both when no response came back and when the response was not a success.
        while ((response == null || !response.d())
                && retryTime < maxRetries) {
            retryTime++;
            UploadLog.errorWithTag("RetryIntercepter", "maxRetry:" + maxRetries + ", retryTime:" +
                            retryTime
            );
            response = tryProceed(chain, request);
        }
        // When every attempt threw, a synthetic response is returned instead of null, with the
        // last error code as its status: 1111 after a socket timeout and 0 otherwise.
        // RequestSender checks for 1111 to report a timeout.
        if (response == null) {
            ac.a_2 builder = new ac.a_2();
            builder.a(request);
            builder.a(y.HTTP_1_1);
            builder.a("");
            builder.a(errorCode);
            response = builder.a();
        }
        return response;
    }

    public ac tryProceed(u.a_2 chain, aa request) {
        ac response = null;
        try {
            response = chain.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Compares exact classes, so subclasses of SocketTimeoutException map to 0.
            if(SocketTimeoutException.class.equals(e.getClass())){
                errorCode = 1111;
            }else{
                errorCode = 0;
            }
        }
        return response;
    }
}
