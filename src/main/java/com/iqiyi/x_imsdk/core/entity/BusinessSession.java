package com.iqiyi.x_imsdk.core.entity;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;

/**
 * One conversation in the message list: its last message, a line of text for it and how many
 * messages are unread. A session is the pair (sessionId, chatType).
 */
public class BusinessSession {

    @Column(name = "id", primaryKey = true)
    protected long id;
    @Column(name = "session_id", constraint = "NOT NULL")
    protected long sessionId;
    @Column(name = "chat_type", constraint = "NOT NULL")
    protected int chatType;
    // 0 listed, 1 cached (not listed)
    @Column(name = "session_type", constraint = "NOT NULL")
    protected int sessionType;
    @Column(name = "unread_count", constraint = "NOT NULL")
    protected int unreadCount;
    @Column(name = "date", constraint = "NOT NULL")
    protected long date;
    @Column(name = "message_id")
    protected String messageId = "";
    @Column(name = "content")
    protected String content = "";
    @Column(name = "at_me")
    protected String atMe = "";
    @Column(name = "sender_id")
    protected long senderId;
    @Column(name = "name")
    protected String name = "";
    @Column(name = "icon")
    protected String icon = "";
    protected BusinessMessage msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAtMe() {
        return atMe;
    }

    public void setAtMe(String atMe) {
        this.atMe = atMe;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMsg(BusinessMessage msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BusinessSession)) {
            return false;
        }
        BusinessSession other = (BusinessSession) o;
        return sessionId == other.sessionId && chatType == other.chatType;
    }

    @Override
    public int hashCode() {
        return 31 * Long.valueOf(sessionId).hashCode() + chatType;
    }

    @Override
    public String toString() {
        return "BusinessSession{sessionId=" + sessionId + ", chatType=" + chatType + ", unread=" + unreadCount
                + ", content=" + content + "}";
    }
}
