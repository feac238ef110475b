package com.iqiyi.nexus.net.host;

/**
 * One host and port the connection may try, with the error of the last failed try.
 */
public class HostAddress {

    private final String host;
    private final int port;
    private Exception exception;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
