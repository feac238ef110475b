/*
 * Parcelable summary of a chat session: its id, its type, a BusinessMessage and an unread count.
 * equals and hashCode use only sessionId and sessionType. Two instances that differ only in
 * message or unreadCount therefore count as the same key in sets and maps.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessSession implements Parcelable {
    private long sessionId;
    private int sessionType;
    private BusinessMessage message;
    private int unreadCount;

    public BusinessSession() {
    }

    /**
     * Reads in writeToParcel's order. The message is rebuilt through BusinessMessage's CREATOR
     * with that class's loader and is null if a null was written.
     */
    protected BusinessSession(Parcel in) {
        this.sessionId = in.readLong();
        this.sessionType = in.readInt();
        this.message = in.readParcelable(BusinessMessage.class.getClassLoader());
        this.unreadCount = in.readInt();
    }

    public long getSessionId() {
        return sessionId;
    }


    public int getSessionType() {
        return sessionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeInt(sessionType);
        dest.writeParcelable(message, flags);
        dest.writeInt(unreadCount);
    }

    public static final Creator<BusinessSession> CREATOR = new Creator<BusinessSession>() {
        @Override
        public BusinessSession createFromParcel(Parcel in) {
            return new BusinessSession(in);
        }

        @Override
        public BusinessSession[] newArray(int size) {
            return new BusinessSession[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof BusinessSession) {
            BusinessSession other = (BusinessSession) obj;

            result = sessionId == other.getSessionId() && sessionType == other.getSessionType();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the two equality fields with the 17/31 scheme. For example, sessionId 5 and
        // sessionType 2 give 31*(31*17+5)+2 = 16494.
        int result = 17;
        result = 31 * result + Long.valueOf(sessionId).hashCode();
        result = 31 * result + sessionType;
        return result;
    }

    /**
     * Labels itself BusinessMessage and shows only the message text, printing null when there is
     * no message.
     */
    @Override
    public String toString() {
        return "BusinessMessage{" +
                "sessionId=" + sessionId +
                ", unreadCount=" + unreadCount +
                ", sessionType=" + sessionType +
                ", msgContent=" + (message != null ? message.getMessage() : null) +
                '}';
    }
}
