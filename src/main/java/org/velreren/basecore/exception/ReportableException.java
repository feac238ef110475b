/*
 * Implemented by the Biz exceptions, whose report() passes them to ExceptionReporter.
 */
package org.velreren.basecore.exception;

/**
 * 可被报告的异常格式
 */
public interface ReportableException {

    void report();

    String getBizMessage();

    ReportableException setBizMessage(String message);

    Throwable getThrowable();

}
