package com.velreren.papaqi.utils;

/** Errors that are caught and only reported: they go to the log. */
public class ErrorLogger {

    public static void logWarn(String tag, String message, String detail) {
        AppLogger.logWarn(tag, message + ": " + detail);
    }
}
