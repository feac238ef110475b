package com.iqiyi.nexus.packet;

/**
 * A unit the writer puts on the wire: either plain text, or a binary connector packet.
 */
public abstract class Packet {

    public String getText() {
        return null;
    }

    public com.iqiyi.hcim.connector.Packet getPayload() {
        return null;
    }
}
