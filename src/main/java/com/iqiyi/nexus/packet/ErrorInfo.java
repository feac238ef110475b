package com.iqiyi.nexus.packet;

/**
 * The error element of a message packet.
 */
public class ErrorInfo {

    public enum ErrorType {
        NOTINMUC,
        OTHER
    }

    private int code;
    private ErrorType errorType;

    public int getCode() {
        return code;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
