package com.velreren.qyreact.exception;

/**
 * Thrown when the React environment cannot be set up or a native module call fails.
 */
public class QYReactException extends RuntimeException {

    public QYReactException(String message) {
        super(message);
    }

    public QYReactException(Exception cause) {
        super(cause);
    }

    public QYReactException(String message, Exception cause) {
        super(message, cause);
    }
}
