package com.iqiyi.nexus;

/**
 * Callback invoked for a connection once it has been set up.
 */
public interface ActiveConnection {
    /**
     * Called after the connection's reader and writer have started.
     *
     * @param connection
     *            the active connection.
     */
    void initialize(AbstractConnection connection);
}
