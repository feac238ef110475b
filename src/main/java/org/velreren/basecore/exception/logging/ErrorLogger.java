package org.velreren.basecore.exception.logging;

import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.ExceptionReportBuilder;

/**
 * Logs an error that was caught and kept going, and reports it as a silent exception.
 */
public class ErrorLogger {

    /**
     * @param priority the android.util.Log priority of the log line, e.g. 3 for Log.DEBUG
     */
    public static void log(int priority, String module, String tag, String message, Exception e) {
        if (DebugLog.isDebug()) {
            Log.println(priority, tag, message);
        }
        ExceptionReportBuilder.create().setModule(module).setName(tag).setThrowable(e, true).report();
    }
}
