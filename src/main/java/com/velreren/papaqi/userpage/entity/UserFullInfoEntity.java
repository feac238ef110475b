package com.velreren.papaqi.userpage.entity;

/** A user with the counts of the user page and how the viewer follows the user. */
public class UserFullInfoEntity {

    private UserInfoEntity user;
    /** 1 not followed, 2 following, 3 following each other. */
    private int followType;
    private long followingCount;
    private long followerCount;
    private long likedCount;
    private long feedCounts;
    private long likeCount;

    public UserInfoEntity getUser() {
        return user;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    /** Likes the user's works got. */
    public long getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(long likedCount) {
        this.likedCount = likedCount;
    }

    public long getFeedCounts() {
        return feedCounts;
    }

    public void setFeedCounts(long feedCounts) {
        this.feedCounts = feedCounts;
    }

    /** Works the user liked. */
    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }
}
