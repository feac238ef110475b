/*
 * Holds one comment record, with its author and an optional quoted item, and moves it between
 * Android components as a Parcelable. writeToParcel flattens every field in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The fields are
 * package-private, so subclasses in this package read them directly. Identity rests on commentId
 * alone: equals and hashCode ignore every other field, so two copies with different content or
 * like counts still compare equal and collapse into one entry in sets or map keys.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentEntity implements Parcelable {

    /**
     * Every field below is parcelled, so adding one means adding a write and a matching read at
     * the same position in both writeToParcel and the Parcel constructor.
     */
    boolean isHot;
    long commentId;
    String content;
    int floorIndex;
    int likeCount;
    boolean isAgree;
    long publishTime;
    long publishTimeToCurrentDelta;
    long feedId;
    int status;
    long uid;
    String userIcon;
    String userName;
    /**
     * The quoted group repeats the kinds of values kept above (id, author uid, content, times,
     * status, icon, name) for the quoted item, and it is parcelled right after userName.
     */
    long quotedId;
    long quotedUid;
    String quotedContent;
    long quotedPublishTime;
    long quotedPublishTimeToCurrentDelta;
    int quotedStatus;
    String quotedUserIcon;
    String quotedUserName;



    /**
     * Leaves every field at its Java default (false, 0 or null) for callers that fill the record
     * through setters.
     */
    public CommentEntity() {

    }

    /**
     * Order and types here must match the Parcel constructor exactly, because a Parcel carries no
     * field names: swapping two writes of the same type silently swaps their values, and changing
     * a type shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {

        // Booleans go out as int 1 or 0, because the reader turns them back by comparing with 1.
        dest.writeInt(isHot ? 1 : 0);
        dest.writeLong(commentId);
        dest.writeString(content);
        dest.writeInt(floorIndex);
        dest.writeInt(likeCount);
        dest.writeInt(isAgree ? 1 : 0);
        dest.writeLong(publishTime);
        dest.writeLong(publishTimeToCurrentDelta);
        dest.writeLong(feedId);
        dest.writeInt(status);
        dest.writeLong(uid);
        dest.writeString(userIcon);
        dest.writeString(userName);
        dest.writeLong(quotedId);
        dest.writeLong(quotedUid);
        dest.writeString(quotedContent);
        dest.writeLong(quotedPublishTime);
        dest.writeLong(quotedPublishTimeToCurrentDelta);
        dest.writeInt(quotedStatus);
        dest.writeString(quotedUserIcon);
        dest.writeString(quotedUserName);
    }

    /**
     * Reads the fields back in exactly the write order, and any int other than 1 in a boolean slot
     * becomes false. It is protected so a subclass can call super(in) and then read its own
     * trailing fields.
     */
    protected CommentEntity(Parcel in) {
        isHot = (in.readInt() == 1);
        commentId = in.readLong();
        content = in.readString();
        floorIndex = in.readInt();
        likeCount = in.readInt();
        isAgree = (in.readInt() == 1);
        publishTime = in.readLong();
        publishTimeToCurrentDelta = in.readLong();
        feedId = in.readLong();
        status = in.readInt();
        uid = in.readLong();
        userIcon = in.readString();
        userName = in.readString();
        quotedId = in.readLong();
        quotedUid = in.readLong();
        quotedContent = in.readString();
        quotedPublishTime = in.readLong();
        quotedPublishTimeToCurrentDelta = in.readLong();
        quotedStatus = in.readInt();
        quotedUserIcon = in.readString();
        quotedUserName = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray only allocates
     * an array of the given size filled with nulls.
     */
    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        public CommentEntity createFromParcel(Parcel source) {
            return new CommentEntity(source);
        }

        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isAgree() {
        return isAgree;
    }

    public void setAgree(boolean agree) {
        isAgree = agree;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getPublishTimeToCurrentDelta() {
        return publishTimeToCurrentDelta;
    }

    public void setPublishTimeToCurrentDelta(long publishTimeToCurrentDelta) {
        this.publishTimeToCurrentDelta = publishTimeToCurrentDelta;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getQuotedId() {
        return quotedId;
    }

    public void setQuotedId(long quotedId) {
        this.quotedId = quotedId;
    }

    public long getQuotedUid() {
        return quotedUid;
    }

    public void setQuotedUid(long quotedUid) {
        this.quotedUid = quotedUid;
    }

    public String getQuotedContent() {
        return quotedContent;
    }

    public void setQuotedContent(String quotedContent) {
        this.quotedContent = quotedContent;
    }

    public long getQuotedPublishTime() {
        return quotedPublishTime;
    }

    public void setQuotedPublishTime(long quotedPublishTime) {
        this.quotedPublishTime = quotedPublishTime;
    }

    public long getQuotedPublishTimeToCurrentDelta() {
        return quotedPublishTimeToCurrentDelta;
    }

    public void setQuotedPublishTimeToCurrentDelta(long quotedPublishTimeToCurrentDelta) {
        this.quotedPublishTimeToCurrentDelta = quotedPublishTimeToCurrentDelta;
    }

    public int getQuotedStatus() {
        return quotedStatus;
    }

    public void setQuotedStatus(int quotedStatus) {
        this.quotedStatus = quotedStatus;
    }

    public String getQuotedUserIcon() {
        return quotedUserIcon;
    }

    public void setQuotedUserIcon(String quotedUserIcon) {
        this.quotedUserIcon = quotedUserIcon;
    }

    public String getQuotedUserName() {
        return quotedUserName;
    }

    public void setQuotedUserName(String quotedUserName) {
        this.quotedUserName = quotedUserName;
    }

    /**
     * Uses getClass rather than instanceof, so a CommentEntity never equals a subclass instance
     * with the same commentId; within one class, only commentId is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommentEntity that = (CommentEntity) o;

        return commentId == that.commentId;

    }

    /**
     * Folds the 64-bit id into an int by XORing its high half into its low half: commentId
     * 0x100000002 gives 1 ^ 2 = 3. This stays consistent with equals because both depend only on
     * commentId.
     */
    @Override
    public int hashCode() {
        return (int) (commentId ^ (commentId >>> 32));
    }

    @Override
    public String toString() {
        // Prints every field, with strings in single quotes and nulls shown as the text null.
        return "CommentEntity{"
                + "isHot=" + isHot
                + ", commentId=" + commentId
                + ", content='" + content + '\''
                + ", floorIndex=" + floorIndex
                + ", likeCount=" + likeCount
                + ", isAgree=" + isAgree
                + ", publishTime=" + publishTime
                + ", publishTimeToCurrentDelta=" + publishTimeToCurrentDelta
                + ", feedId=" + feedId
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
