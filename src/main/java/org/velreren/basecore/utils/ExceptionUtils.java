package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Exceptions that are caught and not rethrown come here; they are printed in debug builds only.
 */
public class ExceptionUtils {

    public static void printStackTrace(Throwable e) {
        if (DebugLog.isDebug() && e != null) {
            e.printStackTrace();
        }
    }

    public static void handle(Throwable e) {
        printStackTrace(e);
    }
}
