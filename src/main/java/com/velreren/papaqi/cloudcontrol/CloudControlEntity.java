/*
 * Gathers the cloud switches into three sub-objects, feed, comment and video, and exposes them as
 * flat getters and setters that delegate to those sub-objects, so no flag is stored on this class
 * itself. The parser fills an entity through the setters. Callers read it through the getters or
 * through alias methods that give one switch several names. The entity is a Parcelable whose bytes
 * are the feed, comment and video parts written one after another, so the reading constructor must
 * consume them in that same order.
 */
package com.velreren.papaqi.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudControlEntity implements Parcelable {

    private FeedControlEntity feed;
    private CommentControlEntity comment;
    private VideoControlEntity video;

    /**
     * Each part starts at its own field defaults: feed all false, comment input box and fake write
     * true with audit false, and video download false.
     */
    public CloudControlEntity() {
        feed = new FeedControlEntity();
        comment = new CommentControlEntity();
        video = new VideoControlEntity();
    }

    /**
     * Each sub-entity reads a fixed count of bytes, three, three and one, so changing this order
     * against writeToParcel would give every flag to the wrong field.
     */
    protected CloudControlEntity(Parcel in) {
        feed = new FeedControlEntity(in);
        comment = new CommentControlEntity(in);
        video = new VideoControlEntity(in);
    }

    public static final Creator<CloudControlEntity> CREATOR = new Creator<CloudControlEntity>() {
        @Override
        public CloudControlEntity createFromParcel(Parcel in) {
            return new CloudControlEntity(in);
        }

        @Override
        public CloudControlEntity[] newArray(int size) {
            return new CloudControlEntity[size];
        }
    };

    public boolean getFeedInputBoxEnable() {
        return feed.getInputBoxEnable();
    }

    public void setFeedInputBoxEnable(boolean inputBoxEnable) {
        feed.setInputBoxEnable(inputBoxEnable);
    }

    public void setFeedAuditStrategyEnable(boolean auditStrategyEnable) {
        feed.setAuditStrategyEnable(auditStrategyEnable);
    }

    public boolean getFeedAuditStrategyEnable() {
        return feed.getAuditStrategyEnable();
    }

    public void setFeedFakeWriteEnable(boolean fakeWriteEnable) {
        feed.setFakeWriteEnable(fakeWriteEnable);
    }

    public boolean getCommentInputBoxEnable() {
        return comment.getInputBoxEnable();
    }

    public void setCommentInputBoxEnable(boolean inputBoxEnable) {
        comment.setInputBoxEnable(inputBoxEnable);
    }

    public boolean getCommentFakeWriteEnable() {
        return comment.getFakeWriteEnable();
    }

    public void setCommentAuditStrategyEnable(boolean auditStrategyEnable) {
        comment.setAuditStrategyEnable(auditStrategyEnable);
    }

    public boolean getVideoDownloadEnable() {
        return video.getDownloadEnable();
    }

    public void setCommentFakeWriteEnable(boolean fakeWriteEnable) {
        comment.setFakeWriteEnable(fakeWriteEnable);
    }

    public void setVideoDownloadEnable(boolean downloadEnable) {
        video.setDownloadEnable(downloadEnable);
    }

    /*
     * The callers ask the switches under these names: the comment input box (commenting and
     * replying open), comment fake write (a posted comment shows at once, without waiting for the
     * audit), feed fake write (the user's works under review count and play), the feed input box
     * (publishing open) and video download.
     */

    public boolean isCommentOpen() {
        return getCommentInputBoxEnable();
    }

    public boolean isCommentEnabled() {
        return getCommentInputBoxEnable();
    }

    public boolean isReplyEnabled() {
        return getCommentInputBoxEnable();
    }

    public boolean isPublishWithoutAudit() {
        return getCommentFakeWriteEnable();
    }

    public boolean isCommentCloudEnabled() {
        return getCommentFakeWriteEnable();
    }

    /**
     * Like isPublishWithoutAudit and isCommentCloudEnabled, this returns the comment fake-write
     * switch.
     */
    public boolean isNoCloudControl() {
        return getCommentFakeWriteEnable();
    }

    /**
     * isEnabled, isReviewCountEnabled and isFeedFakeWriteEnable all read feed fake write, whereas
     * getEnabled below reads the feed input box.
     */
    public boolean isEnabled() {
        return feed.getFakeWriteEnable();
    }

    public boolean isReviewCountEnabled() {
        return feed.getFakeWriteEnable();
    }

    public boolean isFeedFakeWriteEnable() {
        return feed.getFakeWriteEnable();
    }

    public boolean getEnabled() {
        return getFeedInputBoxEnable();
    }

    public boolean isMaterialSelectEnabled() {
        return getFeedInputBoxEnable();
    }

    public boolean isVideoDownloadEnabled() {
        return getVideoDownloadEnable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven bytes in all: three for feed, three for comment and one for video, in the order
        // the Parcel constructor reads them back.
        feed.writeToParcel(dest, flags);
        comment.writeToParcel(dest, flags);
        video.writeToParcel(dest, flags);
    }

}
