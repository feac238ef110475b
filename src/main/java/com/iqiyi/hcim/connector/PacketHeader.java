/*
 * Encodes and decodes the fixed 12-byte header that precedes each packet body on the connector.
 * Byte 0 holds the kind, which is the protocol version from Packet. Bytes 1–2 hold the low 16 bits
 * of the sequence and byte 3 the flags. Bytes 4 and 5 hold the business type and subtype, bytes
 * 6–7 the low 16 bits of the body length, byte 8 the priority and bytes 9–11 three extra bytes.
 * Multi-byte fields are big-endian. createText and createBinary fill in a header for an outgoing
 * body, encode writes it, and fromBytes reads one back.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.crypto.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class PacketHeader extends Packet {
    private static final String TAG = PacketHeader.class.getSimpleName() + ", ";

    private int sequence;
    private byte flags;
    private byte bizType;
    private byte subType;
    private int bodyLength;
    private byte priority;
    private byte[] extra;

    /**
     * Fixed at construction and has no setter. fromBytes ignores byte 0, so a decoded header
     * reports the local protocol version, not the received one.
     */
    private byte kind = Packet.protocolVersion;

    public static PacketHeader fromBytes(byte[] bytes) {
        PacketHeader result = null;
        // Any input other than exactly 12 bytes, including null, yields null.
        if (bytes != null && bytes.length == 12) {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            result = new PacketHeader();

            // The two bytes go into the low half of a zeroed 4-byte buffer, so getInt returns an
            // unsigned value from 0 to 65535; for example 0x01, 0x02 gives 258. clear resets the
            // read position for the second field, and the upper two bytes stay zero.
            buffer.put(2, bytes[1]);
            buffer.put(3, bytes[2]);
            result.setSequence(buffer.getInt());
            buffer.clear();
            result.setFlags(bytes[3]);
            result.setBizType(bytes[4]);
            result.setSubType(bytes[5]);

            buffer.put(2, bytes[6]);
            buffer.put(3, bytes[7]);
            result.setBodyLength(buffer.getInt());
            buffer.clear();
            result.setPriority(bytes[8]);
            result.setExtra(new byte[]{bytes[9], bytes[10], bytes[11]});
        }
        return result;
    }

    public static PacketHeader createText(int sequence, String text) {
        PacketHeader header = new PacketHeader();
        header.setSequence(sequence);
        header.setFlags((byte) 0);
        header.setBizType((byte) 1);
        header.setSubType((byte) 0);
        // The length is the UTF-8 byte count, not the character count, so a single Chinese
        // character counts as 3.
        header.setBodyLength(text.getBytes(Charset.forName("UTF-8")).length);
        header.setPriority((byte) 0);
        // The extra bytes are the last three of the text's MD5 digest; if the digest is null,
        // extra stays null.
        byte[] message = Md5Utils.md5Bytes(text);
        if (message != null) {
            header.setExtra(Arrays.copyOfRange(message, 13, 16));
        }
        return header;
    }

    public static PacketHeader createBinary(int sequence, int bodyLength, byte[] buffer) {
        PacketHeader header = new PacketHeader();
        header.setSequence(sequence);
        header.setFlags((byte) 0);
        header.setBizType((byte) 1);
        header.setSubType((byte) 0);
        header.setBodyLength(bodyLength);
        header.setPriority((byte) 0);
        // Takes bytes 13–15 of buffer. A buffer shorter than 13 bytes throws, and one of 13 to 15
        // bytes is padded with zeros.
        if (buffer != null) {
            header.setExtra(Arrays.copyOfRange(buffer, 13, 16));
        }
        return header;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Setters return this so header fields can be chained.
     */
    public PacketHeader setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public byte getFlags() {
        return flags;
    }

    public PacketHeader setFlags(byte flags) {
        this.flags = flags;
        return this;
    }

    public byte getBizType() {
        return bizType;
    }

    public PacketHeader setBizType(byte bizType) {
        this.bizType = bizType;
        return this;
    }

    public byte getSubType() {
        return subType;
    }

    public PacketHeader setSubType(byte subType) {
        this.subType = subType;
        return this;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public PacketHeader setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
        return this;
    }

    public byte getPriority() {
        return priority;
    }

    public PacketHeader setPriority(byte priority) {
        this.priority = priority;
        return this;
    }

    public byte[] getExtra() {
        return extra;
    }

    public PacketHeader setExtra(byte[] extra) {
        this.extra = extra;
        return this;
    }

    public byte getKind() {
        return kind;
    }

    @Override
    public byte[] encode() {
        byte[] buffer = new byte[12];
        try {
            // Only the low two bytes of sequence are written, so values above 65535 wrap: 65537
            // encodes as 0x00 0x01 and decodes as 1. bodyLength is cut the same way.
            byte[] array = ByteBuffer.allocate(4).putInt(this.getSequence()).array();
            buffer[0] = this.getKind();
            buffer[1] = array[2];
            buffer[2] = array[3];
            buffer[3] = this.getFlags();
            buffer[4] = this.getBizType();
            buffer[5] = this.getSubType();
            array = ByteBuffer.allocate(4).putInt(this.getBodyLength()).array();
            buffer[6] = array[2];
            buffer[7] = array[3];
            buffer[8] = this.getPriority();
            // A null or short extra throws here. The catch then returns the buffer with bytes 0–8
            // set and bytes 9–11 left zero.
            byte[] extra = this.getExtra();
            buffer[9] = extra[0];
            buffer[10] = extra[1];
            buffer[11] = extra[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    public String toString() {
        // Prints the encoded bytes as signed values, so 0xFF shows as -1.
        return Arrays.toString(this.encode());
    }

    @Override
    public String getName() {
        // Decodes the raw header bytes as UTF-8 text. Bytes that are not valid UTF-8 become
        // replacement characters, so the original bytes cannot be recovered from the name.
        byte[] data = encode();
        String res = "";
        try {
            res = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
}
