/*
 * Base for handlers that never ask the dispatcher to ignore an exception; subclasses still supply
 * shouldReport and createException.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

public abstract class BaseExceptionHandler<T extends ExceptionInfo> implements ExceptionHandler<T> {
    @Override
    public boolean isIgnored(@NonNull T info) {
        return false;
    }
}
