/*
 * Base for packets that encode themselves to bytes and report a name.
 */
package com.iqiyi.hcim.connector;

public abstract class Packet {
    public static byte protocolVersion = 0x07;
    public static String charset = "UTF-8";

    public abstract byte[] encode();

    public abstract String getName();
}
