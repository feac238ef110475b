package com.iqiyi.hcim.entity;

/**
 * Receipt that a message was received or read, with how many of a group did so.
 */
public class ReceiptMessage extends BaseMessage {

    private final String receiptMessageId;
    private final long receiptStoreId;
    private int total;
    private int sendTotal;
    private int readTotal;
    private String receiptGroupId;

    public ReceiptMessage(long receiptType, String receiptMessageId, long receiptStoreId) {
        super("");
        this.receiptType = receiptType;
        this.receiptMessageId = receiptMessageId;
        this.receiptStoreId = receiptStoreId;
        this.type = MessageType.RECEIPT;
    }

    public String getReceiptMessageId() {
        return receiptMessageId;
    }

    public long getReceiptStoreId() {
        return receiptStoreId;
    }

    public ReceiptMessage setTotal(int total) {
        this.total = total;
        return this;
    }

    public ReceiptMessage setSendTotal(int sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public ReceiptMessage setReadTotal(int readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public String getReceiptGroupId() {
        return receiptGroupId;
    }

    public ReceiptMessage setReceiptGroupId(String receiptGroupId) {
        this.receiptGroupId = receiptGroupId;
        return this;
    }
}
