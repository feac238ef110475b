/*
 * Extends the comment record with message fields (msgId, feed status, feed thumbnail and feed
 * owner uid) and keeps the parent's Parcelable layout. The parent's fields come first in the
 * parcel and msgId, feedStatus and feedUid follow. feedThumbnail lives only in memory, so a copy
 * rebuilt from a parcel has it null. Two instances are equal only when they have the same class,
 * commentId and msgId.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentMessageEntity extends CommentEntity implements Parcelable {

    private String msgId;
    private int feedStatus;
    // 不参与序列化
    private String feedThumbnail;
    private long feedUid;

    public CommentMessageEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must be written first, because the Parcel constructor calls super(in)
        // before reading msgId, feedStatus and feedUid in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.msgId);
        dest.writeInt(this.feedStatus);
        dest.writeLong(this.feedUid);
    }

    protected CommentMessageEntity(Parcel in) {
        super(in);
        this.msgId = in.readString();
        this.feedStatus = in.readInt();
        this.feedUid = in.readLong();
    }

    /**
     * A separate CREATOR is needed because the parent's would build a plain CommentEntity and
     * leave the three trailing fields unread.
     */
    public static final Creator<CommentMessageEntity> CREATOR = new Creator<CommentMessageEntity>() {
        public CommentMessageEntity createFromParcel(Parcel source) {
            return new CommentMessageEntity(source);
        }

        public CommentMessageEntity[] newArray(int size) {
            return new CommentMessageEntity[size];
        }
    };

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getFeedStatus() {
        return feedStatus;
    }

    public void setFeedStatus(int feedStatus) {
        this.feedStatus = feedStatus;
    }

    public String getFeedThumbnail() {
        return feedThumbnail;
    }

    public void setFeedThumbnail(String feedThumbnail) {
        this.feedThumbnail = feedThumbnail;
    }

    public long getFeedUid() {
        return feedUid;
    }

    public void setFeedUid(long feedUid) {
        this.feedUid = feedUid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The parent check supplies the commentId comparison; msgId is then compared null-safely,
        // so two null msgIds count as equal.
        if (!super.equals(o)) {
            return false;
        }

        CommentMessageEntity that = (CommentMessageEntity) o;
        return msgId != null ? msgId.equals(that.msgId) : that.msgId == null;

    }

    @Override
    public int hashCode() {
        // Mixes msgId into the parent's commentId hash: commentId 5 with a null msgId gives 31 * 5
        // + 0 = 155.
        int result = super.hashCode();
        result = 31 * result + (msgId != null ? msgId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Unlike the parent's output, this also prints msgId, feedStatus, feedThumbnail and
        // feedUid.
        return "CommentMessageEntity{"
                + "msgId='" + msgId + '\''
                + "isHot=" + isHot
                + ", commentId=" + commentId
                + ", content='" + content + '\''
                + ", floorIndex=" + floorIndex
                + ", likeCount=" + likeCount
                + ", isAgree=" + isAgree
                + ", publishTime=" + publishTime
                + ", publishTimeToCurrentDelta=" + publishTimeToCurrentDelta
                + ", feedId=" + feedId
                + ", feedStatus=" + feedStatus
                + ", feedThumbnail='" + feedThumbnail + '\''
                + ", feedUid=" + feedUid
                + ", status=" + status
                + ", uid=" + uid
                + ", userIcon='" + userIcon + '\''
                + ", userName='" + userName + '\''
                + ", quotedId=" + quotedId
                + ", quotedUid=" + quotedUid
                + ", quotedContent='" + quotedContent + '\''
                + ", quotedPublishTime=" + quotedPublishTime
                + ", quotedPublishTimeToCurrentDelta=" + quotedPublishTimeToCurrentDelta
                + ", quotedStatus=" + quotedStatus
                + ", quotedUserIcon='" + quotedUserIcon + '\''
                + ", quotedUserName='" + quotedUserName + '\''
                + '}';
    }
}
