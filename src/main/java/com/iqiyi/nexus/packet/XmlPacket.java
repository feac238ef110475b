package com.iqiyi.nexus.packet;

import java.util.List;

/**
 * A message stanza of the text (XMPP) channel, as the receiver reads it.
 */
public class XmlPacket extends Packet {

    public enum MessageType {
        chat,
        groupchat,
        synchat,
        receipt,
        ack,
        error
    }

    public static class Payload {
        private String body;
        private int encryptType;

        public String getBody() {
            return body;
        }

        public int getEncryptType() {
            return encryptType;
        }
    }

    public static class Routing {
        private String from;
        private String to;
        private Payload payload;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public Payload getPayload() {
            return payload;
        }
    }

    private MessageType type;
    private String messageId;
    private String fromId;
    private String toId;
    private String senderId;
    private String body;
    private String hint;
    private String pushSwitch;
    private Long date;
    private int encryptType;
    private long storeId;
    private List<String> atList;
    private Routing routing;
    private RequestInfo requestInfo;
    private ReceiptInfo receipt;
    private ErrorInfo error;

    public MessageType getType() {
        return type;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getBody() {
        return body;
    }

    public String getHint() {
        return hint;
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public Long getDate() {
        return date;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public long getStoreId() {
        return storeId;
    }

    public List<String> getAtList() {
        return atList;
    }

    public Routing getRouting() {
        return routing;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public ReceiptInfo getReceipt() {
        return receipt;
    }

    public ErrorInfo getError() {
        return error;
    }
}
