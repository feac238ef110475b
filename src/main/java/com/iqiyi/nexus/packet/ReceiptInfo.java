package com.iqiyi.nexus.packet;

/**
 * The receipt element of a message packet: which message was received or read, and the counts.
 */
public class ReceiptInfo {

    private long receiptId;
    private String sessionId;
    private long receiptType;
    private int total;
    private int sendTotal;
    private int readTotal;
    private String receiptGroupId;

    public long getReceiptId() {
        return receiptId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getReceiptType() {
        return receiptType;
    }

    public int getTotal() {
        return total;
    }

    public int getSendTotal() {
        return sendTotal;
    }

    public int getReadTotal() {
        return readTotal;
    }

    public String getReceiptGroupId() {
        return receiptGroupId;
    }
}
