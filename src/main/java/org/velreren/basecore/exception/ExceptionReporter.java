/*
 * Delivers a ReportableException's throwable and business message to the reporter callback through
 * ThreadUtils.execute; a null exception is ignored.
 */
package org.velreren.basecore.exception;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.thread.ThreadUtils;

/**
 * 负责异常上报
 */
public final class ExceptionReporter {

    /**
     * While this is null, the task still runs but delivers nothing.
     */
    private static PlayerCallback reporter;

    static void report(final ReportableException exception) {
        if (exception != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (reporter != null) {
                            reporter.report(exception.getThrowable(), exception.getBizMessage());
                        }
                    } catch (Exception e) {
                        // Callback failures are swallowed outside debug builds; in debug they are
                        // rethrown inside the task.
                        if (DebugLog.isDebug()) {
                            throw e;
                        }
                    }
                }
            }, "QYExceptionReporterProxy");
        }
    }

}
