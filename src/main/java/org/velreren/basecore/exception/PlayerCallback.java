package org.velreren.basecore.exception;

/**
 * Where ExceptionReporter hands the exceptions to report.
 */
public interface PlayerCallback {

    void report(Throwable throwable, String bizMessage);
}
