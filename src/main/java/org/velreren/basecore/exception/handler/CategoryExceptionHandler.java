package org.velreren.basecore.exception.handler;

import android.support.annotation.NonNull;

import org.velreren.basecore.exception.BaseExceptionHandler;
import org.velreren.basecore.exception.BizRuntimeException;
import org.velreren.basecore.exception.ExceptionInfo;
import org.velreren.basecore.exception.ReportableException;

/**
 * A handler of one category of exceptions: it reports the exception it takes under the name of
 * its category, with the report's message.
 */
public abstract class CategoryExceptionHandler extends BaseExceptionHandler<ExceptionInfo> {
    private final String category;

    protected CategoryExceptionHandler(String category) {
        this.category = category;
    }

    @Override
    public ReportableException createException(@NonNull Throwable throwable, String message) {
        return new BizRuntimeException(category, throwable).setBizMessage(message);
    }
}
