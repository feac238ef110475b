package org.velreren.basecore.exception.handler.http;

import android.support.annotation.NonNull;

import org.velreren.net.error.NetworkFailure;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Requests that the server answered with an error, or that failed in the HTTP library.
 */
public class HttpExceptionHandler extends CategoryExceptionHandler {

    public HttpExceptionHandler() {
        super("http");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof NetworkFailure;
    }
}
