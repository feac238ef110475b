package org.velreren.basecore.exception.handler.fallback;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.handler.CategoryExceptionHandler;

/**
 * Everything the handlers before it left.
 */
public class UnknownExceptionHandler extends CategoryExceptionHandler {

    public UnknownExceptionHandler() {
        super("fallback");
    }

    @Override
    public boolean shouldReport(@NonNull ExceptionInfo info) {
        Throwable t = info.getThrowable();
        return t != null;
    }
}
