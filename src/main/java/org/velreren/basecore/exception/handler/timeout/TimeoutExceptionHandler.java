package org.velreren.basecore.exception.handler.timeout;

import android.support.annotation.NonNull;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * A connection or read that timed out.
 */
public class TimeoutExceptionHandler extends CategoryExceptionHandler {

    public TimeoutExceptionHandler() {
        super("timeout");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t instanceof SocketTimeoutException || t instanceof TimeoutException;
    }
}
