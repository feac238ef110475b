package com.iqiyi.nexus.packet;

/**
 * The request element of a message packet (e.g. a read receipt request).
 */
public class RequestInfo {

    private long requestType;

    public long getRequestType() {
        return requestType;
    }
}
