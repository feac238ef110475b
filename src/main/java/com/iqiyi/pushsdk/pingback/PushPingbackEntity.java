/*
 * Carries one push message's id, source sdk type, pingback type, error type and full text for
 * PushPingback to report, with the title and content pulled from that text at construction. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.iqiyi.pushsdk.pingback;

import java.io.Serializable;

public class PushPingbackEntity implements Serializable {

    public static final int MESSAGE_NO_ERROR = 0;

    /**
     * Fixed so that serialized entities stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -9208639593331854360L;

    private String messageId = "";
    private String sdk = "";

    /**
     * pingback协议类型
     */
    private String pingbackType = "0";

    /**
     * 消息错误类型
     */
    private int messageErrorType = 0;

    /**
     * 用于记录消息完整信息
     */
    private String wholeMessage = "";

    /**
     * 消息标题
     */
    private String msgTitle = "";
    /**
     * 消息内容
     */
    private String msgContent = "";

    public PushPingbackEntity(String msgId, String sdkType, String msg) {
        messageId = msgId;
        sdk = sdkType;
        wholeMessage = msg;

        // Title and content come from the message object in msg, while the id and sdk are taken as
        // passed; when msg is empty, not JSON or lacks that object, both become null instead of
        // the empty defaults.
        msgTitle = PushPingback.getMessageTitle(wholeMessage);
        msgContent = PushPingback.getMessageContent(wholeMessage);
    }

    public String getWholeMessage() {
        return wholeMessage;
    }

    public void setWholeMessage(String wholeMessage) {
        this.wholeMessage = wholeMessage;
    }

    public int getMessageErrorType() {
        return messageErrorType;
    }

    public void setMessageErrorType(int messageErrorType) {
        this.messageErrorType = messageErrorType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getPingbackType() {
        return pingbackType;
    }

    public void setPingbackType(String pingbackType) {
        this.pingbackType = pingbackType;
    }

    @Override
    public String toString() {
        // Leaves out the title and content.
        return "PingBackEntity{" +
                "messageId='" + messageId + '\'' +
                ", sdk='" + sdk + '\'' +
                ", pingbackType='" + pingbackType + '\'' +
                ", messageErrorType=" + messageErrorType +
                ", wholeMessage='" + wholeMessage + '\'' +
                '}';
    }

    /**
     * One of these is passed as sdkType and sent as p_channel.
     */
    public static final String MSG_FROM_SDK_TYPE_BAIDU = "0";
    public static final String MSG_FROM_SDK_TYPE_QIYI = "1";
    public static final String MSG_FROM_SDK_TYPE_XIAOMI = "2";
    public static final String MSG_FROM_SDK_TYPE_HUAWEI = "3";
    public static final String MSG_FROM_SDK_TYPE_OPPO = "4";
}
