/*
 * Checked exception carrying what a failed request produced: an optional network response, a cause
 * or message, and a settable time spent on the network.
 */
package org.velreren.net.error;

import org.velreren.net.response.NetworkResponse;

/**
 * Exception style class encapsulating pipeline errors.
 */
public class NetworkFailure extends Exception {
    
    /**
     * Zero until setNetworkTimeMs is called; no constructor sets it.
     */
    private long networkTimeMs;
    
    /**
     * Final and set by every constructor; it is null unless a constructor taking a response was
     * used, so callers must check it before reading.
     */
    public final NetworkResponse networkResponse;
    
    public NetworkFailure() {
        this.networkResponse = null;
    }
    
    /**
     * Leaves message and cause empty, so getMessage returns null for this form.
     */
    public NetworkFailure(NetworkResponse response) {
        this.networkResponse = response;
    }

    public NetworkFailure(NetworkResponse response, String exceptionMessage) {
        super(exceptionMessage);
        this.networkResponse = response;
    }

    public NetworkFailure(String exceptionMessage) {
        super(exceptionMessage);
        this.networkResponse = null;
    }

    public NetworkFailure(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        this.networkResponse = null;
    }

    public NetworkFailure(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public NetworkFailure(NetworkResponse response, Throwable cause) {
        super(cause);
        this.networkResponse = response;
    }
    
    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
    
    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /**
     * Returns {@link NetworkResponse} which contains detailed network
     * response for this <code>NetworkFailure</code>. Could be null.
     */
    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
}
