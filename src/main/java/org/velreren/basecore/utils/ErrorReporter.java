package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 上报页面脚本错误（写入错误日志）
 */
public class ErrorReporter {

    public static void report(String message, String stack, String location) {
        DebugLog.e("ErrorReporter", message, " at ", location, "\n", stack);
    }
}
