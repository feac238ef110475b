package com.iqiyi.hcim.connector;

import java.util.Arrays;

/**
 * One binary packet on the connector socket: its 12 byte header (the key) and its body.
 */
public class EncryptedMessage extends Packet {

    private final PacketHeader key;
    private final byte[] cipherBytes;

    public EncryptedMessage(PacketHeader key, byte[] cipherBytes) {
        this.key = key;
        this.cipherBytes = cipherBytes;
    }

    public PacketHeader getKey() {
        return key;
    }

    public byte[] getCipherBytes() {
        return cipherBytes;
    }

    @Override
    public byte[] encode() {
        byte[] header = key.encode();
        byte[] result = Arrays.copyOf(header, header.length + cipherBytes.length);
        System.arraycopy(cipherBytes, 0, result, header.length, cipherBytes.length);
        return result;
    }

    @Override
    public String getName() {
        return key.getName();
    }

    @Override
    public String toString() {
        return "EncryptedMessage{key=" + key + ", length=" + cipherBytes.length + "}";
    }
}
