/*
 * Checked business exception that carries an optional business message and always reports itself,
 * not its cause, as the throwable.
 */
package org.velreren.basecore.exception;

public class BizException extends Exception implements ReportableException {

    /**
     * Stays null until setBizMessage is called; no constructor fills it.
     */
    protected String mBizMessage;
    /**
     * Set only by the constructors that take a cause.
     */
    protected Throwable mSysThrowable;

    public BizException() {
        super("qiyi_biz_exception");
    }

    public BizException(String message) {
        super(message);
    }

    public BizException(Throwable throwable) {
        super(throwable);
        this.mSysThrowable = throwable;
    }

    public BizException(String message, Throwable throwable) {
        super(message, throwable);
        this.mSysThrowable = throwable;
    }

    @Override
    public String getBizMessage() {
        return mBizMessage;
    }

    /**
     * Final, so subclasses cannot return the cause instead; BizRuntimeException, by contrast, may
     * return its wrapped cause.
     */
    @Override
    public final Throwable getThrowable() {
        return this;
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
