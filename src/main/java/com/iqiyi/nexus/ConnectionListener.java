package com.iqiyi.nexus;

/**
 * Allows classes to listen for connection close events.
 */
public interface ConnectionListener {

    /**
     * Notification that the connection was closed.
     */
    void connectionClosed();


    /**
     * Notification that the connection was closed due to an exception.
     *
     * @param e
     *            the exception.
     */
    void connectionClosedOnError(Throwable e);
}
