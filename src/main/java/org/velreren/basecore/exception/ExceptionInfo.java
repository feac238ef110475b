/*
 * Describes one exception to report: chainable setters collect the name, module, url, retry count,
 * range and throwable, and the dispatcher reads back the message, throwable and silent and enabled
 * flags.
 */
package org.velreren.basecore.exception;

import android.support.annotation.Nullable;

public interface ExceptionInfo {

    ExceptionInfo setName(String name);
    ExceptionInfo setModule(String name);
    ExceptionInfo setUrl(String url);
    ExceptionInfo setRetryCount(int count);
    ExceptionInfo setRange(int min, int max);
    ExceptionInfo setThrowable(Throwable throwable, boolean silent);

    @Nullable String getMessage();
    @Nullable Throwable getThrowable();

    boolean isSilent();
    boolean isEnabled();

}
