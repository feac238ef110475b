/*
 * Fluent entry point for reporting: create() captures a stack trace, the setters fill an
 * ExceptionInfoBuilder, and report() hands the info to ThreadUtils.execute. That task passes the
 * info to a lazily created, shared ExceptionDispatcher and reports whatever the dispatcher
 * returns.
 */
package org.velreren.basecore.exception;

import android.support.annotation.NonNull;

import org.velreren.basecore.thread.ThreadUtils;

public final class ExceptionReportBuilder {

    /**
     * Created on first use inside the submitted task, then shared by every builder.
     */
    private static ExceptionDispatcher reporter;

    private ExceptionInfo info;
    private Throwable throwable;

    private ExceptionReportBuilder() {
    }

    private ExceptionReportBuilder(Throwable throwable) {
        this.throwable = throwable;
        this.info = new ExceptionInfoBuilder();
    }

    public ExceptionReportBuilder setName(String name) {
        if (this.info != null) {
            this.info.setName(name);
        }
        return this;
    }

    public ExceptionReportBuilder setModule(String module) {
        if (this.info != null) {
            this.info.setModule(module);
        }
        return this;
    }

    public ExceptionReportBuilder setRetryCount(int retryCount) {
        if (this.info != null) {
            this.info.setRetryCount(retryCount);
        }
        return this;
    }

    public ExceptionReportBuilder setUrl(String url) {
        if (this.info != null) {
            this.info.setUrl(url);
        }
        return this;
    }

    public ExceptionReportBuilder setThrowable(Throwable throwable, boolean silent) {
        if (this.info != null) {
            this.info.setThrowable(throwable, silent);
        }
        return this;
    }

    public ExceptionReportBuilder setRange(int minDelay, int maxDelay) {
        if (this.info != null) {
            this.info.setRange(minDelay, maxDelay);
        }
        return this;
    }

    public static ExceptionReportBuilder create() {
        // The new Exception records the stack of this create() call and becomes the throwable when
        // the caller never sets one.
        return new ExceptionReportBuilder(new Exception());
    }

    public void report() {
        if (this.info != null && this.info.isEnabled()) {
            // A throwable set by the caller takes precedence and the captured trace is dropped;
            // otherwise the captured trace is used as non-silent, so it takes the dispatcher's
            // non-silent path.
            if (this.info.getThrowable() == null) {
                this.info.setThrowable(this.throwable, false);
            } else {
                this.throwable = null;
            }
            reportAsync(this.info);
        }
    }

    private static void reportAsync(@NonNull final ExceptionInfo info) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (reporter == null) {
                    reporter = new ExceptionDispatcher();
                }
                // handle returns null only for disabled info; report() already checked isEnabled
                // and ExceptionInfoBuilder caches that answer, so the result here is non-null.
                reporter.handle(info).report();
            }
        }, "SimpleExceptionReporter");
    }

}
