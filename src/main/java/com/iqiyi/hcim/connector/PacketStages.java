/*
 * Holds only the Stage enum, whose five constants carry no data or behaviour of their own.
 */
package com.iqiyi.hcim.connector;

/**
 * 定义了 Packet 的类型
 */
public class PacketStages {

    public enum Stage {
        VOID_BYTE,
        BUSINESS,
        HEADER,
        BODY_START,
        BODY_REMAIN
    }
}
