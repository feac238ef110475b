package com.velreren.qyreact.utils;

/**
 * Receives the log lines of QYReactLog; the app sets one with QYReactLog.setLogger.
 */
public interface IQYReactLogger {
    void e(Object... msg);

    void i(Object... msg);

    void d(Object... msg);
}
