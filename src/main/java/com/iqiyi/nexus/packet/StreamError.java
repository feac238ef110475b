package com.iqiyi.nexus.packet;

/**
 * The reason a connection to the server failed.
 */
public class StreamError {

    public enum ErrorCondition {
        UNKNOWN_HOST,
        CONNECTION_FAILED,
        IO_ERROR
    }

    private final ErrorCondition condition;
    private final String text;

    public StreamError(ErrorCondition condition) {
        this(condition, null);
    }

    public StreamError(ErrorCondition condition, String text) {
        this.condition = condition;
        this.text = text;
    }

    public ErrorCondition getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return text == null ? condition.name() : condition.name() + ": " + text;
    }
}
