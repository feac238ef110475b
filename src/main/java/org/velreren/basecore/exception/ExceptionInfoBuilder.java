/*
 * Default ExceptionInfo that stores the report fields and lazily works out both the report message
 * and the enabled decision. getMessage creates an ErrorRequest for the url, applies the delay
 * range, and wraps it in an ErrorReportBuilder with the retry count, tag and module. isEnabled
 * samples only once, through ExceptionSampler. Both results are cached, so every field must be set
 * before the first call to either method.
 */
package org.velreren.basecore.exception;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.velreren.basecore.exception.report.ErrorReportBuilder;
import org.velreren.basecore.exception.report.ErrorRequest;
import org.velreren.basecore.exception.sampling.ExceptionSampler;

public class ExceptionInfoBuilder implements ExceptionInfo {

    protected Throwable throwable;
    protected boolean silent;

    protected ErrorReportBuilder builder;

    protected String url;
    protected String module;
    protected String tag;

    /**
     * Defaults apply when setRange or setRetryCount is never called; the same pair feeds both the
     * sampler and the ErrorRequest range.
     */
    protected int minDelay = 10;
    protected int maxDelay = 100;
    protected int retryCount = 3;

    /**
     * -1 means undecided, 0 disabled and 1 enabled; only isEnabled writes it.
     */
    private int retryState = -1;

    @Override
    public ExceptionInfo setName(String name) {
        return setTag(name);
    }

    @Override
    public ExceptionInfo setRetryCount(int count) {
        return setRetryCountValue(count);
    }

    @Override
    public ExceptionInfo setThrowable(Throwable throwable, boolean silent) {
        return setThrowableValue(throwable, silent);
    }

    @Override
    public ExceptionInfo setModule(String name) {
        return setModuleName(name);
    }

    @Override
    public ExceptionInfo setUrl(String url) {
        return setUrlValue(url);
    }

    public ExceptionInfoBuilder setRetryCountValue(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ExceptionInfoBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ExceptionInfoBuilder setModuleName(String name) {
        this.module = name;
        return this;
    }

    public ExceptionInfoBuilder setUrlValue(String url) {
        this.url = url;
        return this;
    }

    public ExceptionInfoBuilder setThrowableValue(Throwable throwable, boolean silent) {
        this.throwable = throwable;
        this.silent = silent;
        return this;
    }

    @Override
    public ExceptionInfo setRange(int minDelay, int maxDelay) {
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        return this;
    }

    @Nullable
    @Override
    public String getMessage() {
        // Only the first call builds; later calls reuse the builder but call build() again each
        // time.
        if (builder == null) {
            ErrorRequest request = createBuilder();
            // A null request from an overriding createBuilder skips the range but is still passed
            // on to buildErrorReport.
            if (request != null) {
                request.setRange(minDelay, maxDelay);
            }
            builder = buildErrorReport(request);
        }
        return builder != null ? builder.build() : null;
    }

    @Nullable
    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public boolean isEnabled() {
        if (retryState < 0) {
            // A missing tag or module disables the report without consulting the sampler; for
            // example, setName("x") without setModule gives false.
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(module)) {
                retryState = 0;
            } else {
                boolean result = ExceptionSampler.isHit(minDelay, maxDelay);
                retryState = result ? 1 : 0;
            }
        }
        return retryState > 0;
    }

    protected ErrorRequest createBuilder() {
        return new ErrorRequest(url);
    }

    protected ErrorReportBuilder buildErrorReport(ErrorRequest request) {
        ErrorReportBuilder reportBuilder = new ErrorReportBuilder();
        reportBuilder.setRetryCount(retryCount)
                .setTag(tag)
                .setModule(module)
                .setRequest(request);
        return reportBuilder;
    }

}
