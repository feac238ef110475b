package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.StreamError;

/**
 * Raised when the socket to the IM connector can not be opened or set up.
 */
public class ConnectionException extends Exception {

    private StreamError streamError;

    public ConnectionException(Throwable cause) {
        super(cause);
    }

    public ConnectionException(String message, StreamError streamError, Throwable cause) {
        super(message, cause);
        this.streamError = streamError;
    }

    public StreamError getStreamError() {
        return streamError;
    }
}
