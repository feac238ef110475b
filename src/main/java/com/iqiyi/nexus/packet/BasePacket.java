package com.iqiyi.nexus.packet;

/**
 * A packet that carries a binary connector packet.
 */
public abstract class BasePacket extends Packet {

    public abstract String getElementName();

    public abstract com.iqiyi.hcim.connector.Packet getPacket();

    @Override
    public com.iqiyi.hcim.connector.Packet getPayload() {
        return getPacket();
    }
}
