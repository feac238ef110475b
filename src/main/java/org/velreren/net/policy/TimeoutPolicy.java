package org.velreren.net.policy;

/**
 * Timeouts in milliseconds of a request, and how it retries.
 */
public class TimeoutPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;

    public TimeoutPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
    }

    public TimeoutPolicy(int connectTimeout, int readTimeout, int writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isAntiDnsHijack() {
        return false;
    }

    public boolean isCertificateRetry() {
        return false;
    }

    public boolean isFallbackToHttp() {
        return false;
    }
}
