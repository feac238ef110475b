/*
 * Unchecked counterpart of BizException whose getThrowable may return the wrapped cause instead of
 * itself, so the report carries the original system error.
 */
package org.velreren.basecore.exception;

import android.text.TextUtils;

public class BizRuntimeException extends RuntimeException implements ReportableException {

    /**
     * Holds this class's own simple name; isWrapped compares against it so that subclasses keep
     * reporting themselves.
     */
    private static final String TAG = BizRuntimeException.class.getSimpleName();
    private static final String EXCEPTION_NAME = Exception.class.getSimpleName();

    protected String mBizMessage;
    protected Throwable mSysThrowable;

    public BizRuntimeException() {
        super("qiyi_biz_exception");
    }

    public BizRuntimeException(String message) {
        super(message);
    }

    public BizRuntimeException(Throwable throwable) {
        super(throwable);
        this.mSysThrowable = throwable;
    }

    public BizRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
        this.mSysThrowable = throwable;
    }

    @Override
    public String getBizMessage() {
        return mBizMessage;
    }

    @Override
    public final Throwable getThrowable() {
        return isWrapped() ? mSysThrowable : this;
    }

    /**
     * True only for a plain BizRuntimeException whose cause's simple name is not Exception.
     * Wrapping an IOException reports the IOException. Wrapping a bare new Exception() reports
     * this object instead, as happens on the dispatcher's fallback path with
     * ExceptionReportBuilder's captured trace.
     */
    private boolean isWrapped() {
        return TextUtils.equals(getClass().getSimpleName(), TAG)
                && mSysThrowable != null
                && !TextUtils.equals(mSysThrowable.getClass().getSimpleName(), EXCEPTION_NAME);
    }

    @Override
    public ReportableException setBizMessage(String message) {
        this.mBizMessage = message;
        return this;
    }

    @Override
    public void report() {
        ExceptionReporter.report(this);
    }

}
