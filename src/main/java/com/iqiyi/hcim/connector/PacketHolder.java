/*
 * Adapts a Packet to BasePacket; the element name is the packet's name, or null when no packet is
 * held.
 */
package com.iqiyi.hcim.connector;

public class PacketHolder extends com.iqiyi.nexus.packet.BasePacket {
    private final Packet packet;

    public PacketHolder(Packet packet) {
        this.packet = packet;
    }

    @Override
    public String getElementName() {
        if (null != packet) {
            return packet.getName();
        }
        return null;
    }

    @Override
    public Packet getPacket() {
        return packet;
    }
}
