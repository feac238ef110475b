/*
 * Holds one feed record as a mutable bean that can be passed between Android components as a
 * Parcelable: ids, text, timestamps, counters, author details, video and thumbnail references,
 * hash tags and a material resource. writeToParcel writes every field in a fixed order, and the
 * Parcel constructor reads them back in exactly that order, so the two must always be edited
 * together. Nested HashTag and MaterialRes objects go through their own parcel code. Identity
 * comes only from feedId, because equals and hashCode ignore every other field.
 */
package com.velreren.papaqi.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Most flags, such as isGif, isPrivate, userIsVip and follow, are kept as raw ints. isLike and
 * userJoin are booleans and are carried through the parcel as 1 or 0.
 */
public class FeedDetailEntity implements Parcelable{

    private long feedId;
    private String fid;
    private int dataType;
    private int status;
    private String description;
    private long releaseDate;
    private long modifyDate;
    private long materialId;
    private String materialName;
    /**
     * The no-arg constructor leaves this null, while the Parcel constructor always creates a fresh
     * list, so a null check is only needed on beans built by hand.
     */
    private List<String> tagNames;

    public void setExtendType(String extendType) {
        this.extendType = extendType;
    }

    private String sourceType;
    private String extendType;
    private String size;
    private int isGif;
    private long commentCount;
    private long likeCount;
    private boolean isLike;
    private long sharedCount;
    private int isPrivate;
    private long counts;
    private long notice;
    private int recTag;
    private int blockStatus;
    private String shareUrl;
    private boolean userJoin;
    private long snsTime;
    private String feedTitle;
    private int isAuthorCreated;
    private int isAuthorCommented;
    private long uid;
    private int userType;
    private String userIcon;
    private String userName;
    private int userIsVip;
    private int follow;
    private String videoUrl;
    private long tvId;
    private String vid;
    private String tvTitle;
    private String thumbnail;
    private String firstFrameThumbnail;

    private String thumbnail480x640;
    private String thumbnail300x300;
    private long duration;

    private String gifCover;

    private int dataSizeFluency;
    private long ids;
    private String localFilmPath;
    private String publishTime;

    private String submittedTime;
    /**
     * Both constructors start this as an empty list, so it is non-null unless setHashTags stores
     * null.
     */
    private List<HashTag> hashTags;

    /**
     * Both constructors start this as an empty MaterialRes. The Parcel constructor then replaces
     * it with whatever readValue returns, which is null when null was written; getMaterialResValue
     * allows for that.
     */
    private MaterialRes  materialRes;
    private int videoWidth;
    private int videoHeight;

    private String recommendIndex;
    private String recommendDescription;
    private int recommendStyle;

    private String extraData;

    /**
     * Pre-creates the tag list and material holder so callers can fill them without null checks.
     * tagNames is not pre-created.
     */
    public FeedDetailEntity() {
        hashTags = new ArrayList<HashTag>();
        materialRes = new MaterialRes();
    }

    /**
     * Reads each field in the same sequence writeToParcel wrote it. Adding, removing or reordering
     * a field on only one side shifts every later read. For example, swapping thumbnail and
     * firstFrameThumbnail in just one method would silently exchange the two urls.
     */
    protected FeedDetailEntity(Parcel in) {
        hashTags = new ArrayList<HashTag>();
        materialRes  = new MaterialRes();
        feedId = in.readLong();
        fid = in.readString();
        dataType = in.readInt();
        status = in.readInt();
        description = in.readString();
        releaseDate = in.readLong();
        modifyDate = in.readLong();
        materialId = in.readLong();
        materialName = in.readString();
        // readStringList appends into an existing list, so a new one is created first. This also
        // means a parceled bean always ends up with a non-null tagNames.
        tagNames = new ArrayList<String>();
        in.readStringList(tagNames);
        sourceType = in.readString();
        extendType = in.readString();
        size = in.readString();
        isGif = in.readInt();
        commentCount = in.readLong();
        likeCount = in.readLong();
        // A boolean comes back true only for the int 1 that writeToParcel writes for true; 0 and
        // any other value give false.
        isLike = in.readInt() == 1;
        sharedCount = in.readLong();
        isPrivate = in.readInt();
        counts = in.readLong();
        notice = in.readLong();
        recTag = in.readInt();
        blockStatus = in.readInt();
        shareUrl = in.readString();
        // Decoded like isLike: 1 means true, anything else false.
        userJoin = in.readInt() == 1;
        snsTime = in.readLong();
        feedTitle = in.readString();
        isAuthorCreated = in.readInt();
        isAuthorCommented = in.readInt();
        uid = in.readLong();
        userType = in.readInt();
        userIcon = in.readString();
        userName = in.readString();
        userIsVip = in.readInt();
        follow = in.readInt();
        videoUrl = in.readString();
        tvId = in.readLong();
        vid = in.readString();
        tvTitle = in.readString();
        firstFrameThumbnail = in.readString();
        thumbnail = in.readString();
        thumbnail480x640 = in.readString();
        thumbnail300x300 = in.readString();
        duration = in.readLong();
        gifCover = in.readString();
        dataSizeFluency = in.readInt();
        ids = in.readLong();
        localFilmPath = in.readString();
        publishTime = in.readString();
        submittedTime = in.readString();
        // Fills the list created at the top of the constructor, rebuilding each tag through
        // HashTag.CREATOR.
        in.readTypedList(hashTags, HashTag.CREATOR);
        // Uses MaterialRes's class loader so the nested Parcelable class can be found. The result
        // overwrites the placeholder created above and may be null.
        materialRes = (MaterialRes) in.readValue(materialRes.getClass().getClassLoader());

        // These trailing fields come after the material value in the wire order, so they must stay
        // after it in both methods.
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        recommendIndex = in.readString();
        recommendDescription = in.readString();
        recommendStyle = in.readInt();
        extraData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(feedId);
        dest.writeString(fid);
        dest.writeInt(dataType);
        dest.writeInt(status);
        dest.writeString(description);
        dest.writeLong(releaseDate);
        dest.writeLong(modifyDate);
        dest.writeLong(materialId);
        dest.writeString(materialName);
        dest.writeStringList(tagNames);
        dest.writeString(sourceType);
        dest.writeString(extendType);
        dest.writeString(size);
        dest.writeInt(isGif);
        dest.writeLong(commentCount);
        dest.writeLong(likeCount);
        // Encodes the boolean as 1 or 0, the values the Parcel constructor decodes.
        dest.writeInt(isLike ? 1 : 0);
        dest.writeLong(sharedCount);
        dest.writeInt(isPrivate);
        dest.writeLong(counts);
        dest.writeLong(notice);
        dest.writeInt(recTag);
        dest.writeInt(blockStatus);
        dest.writeString(shareUrl);
        dest.writeInt(userJoin ? 1 : 0);
        dest.writeLong(snsTime);
        dest.writeString(feedTitle);
        dest.writeInt(isAuthorCreated);
        dest.writeInt(isAuthorCommented);
        dest.writeLong(uid);
        dest.writeInt(userType);
        dest.writeString(userIcon);
        dest.writeString(userName);
        dest.writeInt(userIsVip);
        dest.writeInt(follow);
        dest.writeString(videoUrl);
        dest.writeLong(tvId);
        dest.writeString(vid);
        dest.writeString(tvTitle);
        dest.writeString(firstFrameThumbnail);
        dest.writeString(thumbnail);
        dest.writeString(thumbnail480x640);
        dest.writeString(thumbnail300x300);
        dest.writeLong(duration);
        dest.writeString(gifCover);
        dest.writeInt(dataSizeFluency);
        dest.writeLong(ids);
        dest.writeString(localFilmPath);
        dest.writeString(publishTime);
        dest.writeString(submittedTime);
        // writeTypedList writes a count and then each HashTag through its own writeToParcel.
        // writeValue writes a type tag with the object, so a null materialRes survives the round
        // trip as null.
        dest.writeTypedList(hashTags);
        dest.writeValue(materialRes);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(recommendIndex);
        dest.writeString(recommendDescription);
        dest.writeInt(recommendStyle);
        dest.writeString(extraData);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this creator. PlazaItemEntity also uses it to rebuild its feed list.
     */
    public static final Creator<FeedDetailEntity> CREATOR = new Creator<FeedDetailEntity>() {
        @Override
    public FeedDetailEntity createFromParcel(Parcel in) {
        return new FeedDetailEntity(in);
    }

        @Override
    public FeedDetailEntity[] newArray(int size) {
        return new FeedDetailEntity[size];
    }
    };

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setGif(int gif) {
        isGif = gif;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public void setSharedCount(long sharedCount) {
        this.sharedCount = sharedCount;
    }

    public void setPrivate(int aPrivate) {
        isPrivate = aPrivate;
    }

    public void setCounts(long counts) {
        this.counts = counts;
    }

    public void setNotice(long notice) {
        this.notice = notice;
    }

    public void setRecTag(int recTag) {
        this.recTag = recTag;
    }

    public void setBlockStatus(int blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUserJoin(boolean userJoin) {
        this.userJoin = userJoin;
    }

    public void setSnsTime(long snsTime) {
        this.snsTime = snsTime;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public void setAuthorCreated(int authorCreated) {
        isAuthorCreated = authorCreated;
    }

    public void setAuthorCommented(int authorCommented) {
        isAuthorCommented = authorCommented;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserType(int userType) {
        this.userType = userType;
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

    public void setUserIsVip(int userIsVip) {
        this.userIsVip = userIsVip;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getTvId() {
        return tvId;
    }

    public void setTvId(long tvId) {
        this.tvId = tvId;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setTvTitle(String tvTitle) {
        this.tvTitle = tvTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFirstFrameThumbnail(){
        return firstFrameThumbnail;
    }
    public void setFirstFrameThumbnail(String firstFrameThumbnail){
        this.firstFrameThumbnail = firstFrameThumbnail;
    }

    public void setThumbnail480x640(String thumbnail480x640) {
        this.thumbnail480x640 = thumbnail480x640;
    }

    public String getThumbnail300x300() {
        return thumbnail300x300;
    }

    public void setThumbnail300x300(String thumbnail300x300) {
        this.thumbnail300x300 = thumbnail300x300;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGifCover() {
        return gifCover;
    }

    public void setGifCover(String gifCover) {
        this.gifCover = gifCover;
    }

    public int getDataSizeFluency() {
        return dataSizeFluency;
    }

    public void setDataSizeFluency(int dataSizeFluency) {
        this.dataSizeFluency = dataSizeFluency;
    }

    public long getIds() {
        return ids;
    }

    public void setIds(long ids) {
        this.ids = ids;
    }

    public String getLocalFilmPath() {
        return localFilmPath;
    }

    public void setLocalFilmPath(String localFilmPath) {
        this.localFilmPath = localFilmPath;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public List<HashTag> getHashTags() {
        return hashTags;
    }

    public void setHashTags(List<HashTag> hashTags) {
        this.hashTags = hashTags;
    }

    public MaterialRes getMaterialRes() {
        return materialRes;
    }

    public void setMaterialRes(MaterialRes materialRes) {
        this.materialRes = materialRes;
    }

    public String getMaterialName() {
        return materialName;
    }

    /**
     * Returns the material's resource text, or the empty string when materialRes is null. When a
     * MaterialRes is present but its text was never set, the result is null, not the empty string.
     */
    public String getMaterialResValue() {
        return materialRes != null ? materialRes.getResourceText() : "";
    }

    public String getRecommendIndex() {
        return recommendIndex;
    }

    public void setRecommendIndex(String recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    public String getRecommendDescription() {
        return recommendDescription;
    }

    public void setRecommendDescription(String recommendDescription) {
        this.recommendDescription = recommendDescription;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getRecommendStyle() {
        return recommendStyle;
    }

    public void setRecommendStyle(int recommendStyle) {
        this.recommendStyle = recommendStyle;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FeedDetailEntity model = (FeedDetailEntity) o;

        return feedId == model.feedId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing the high half into the low half, which keeps
        // the hash consistent with equals. For example, feedId 4294967298 (2^32 + 2) gives
        // 4294967298 ^ 1 = 4294967299, which casts to int 3.
        return (int) (feedId ^ (feedId >>> 32));
    }

    @Override
    public String toString() {
        // Builds a debug string of most fields. The two sized thumbnails appear under the labels
        // thumbnail_480_640 and thumbnail_300_300.
        return "FeedDetailEntity{" +
                "feedId=" + feedId +
                ", fid='" + fid + '\'' +
                ", dataType=" + dataType +
                ", status=" + status +
                ", description='" + description + '\'' +
                ", releaseDate=" + releaseDate +
                ", modifyDate=" + modifyDate +
                ", materialId=" + materialId +
                ", materialName='" + materialName + '\'' +
                ", tagNames=" + tagNames +
                ", sourceType='" + sourceType + '\'' +
                ", extendType='" + extendType + '\'' +
                ", size='" + size + '\'' +
                ", isGif=" + isGif +
                ", commentCount=" + commentCount +
                ", likeCount=" + likeCount +
                ", isLike=" + isLike +
                ", sharedCount=" + sharedCount +
                ", isPrivate=" + isPrivate +
                ", counts=" + counts +
                ", notice=" + notice +
                ", recTag=" + recTag +
                ", blockStatus=" + blockStatus +
                ", shareUrl='" + shareUrl + '\'' +
                ", userJoin=" + userJoin +
                ", snsTime=" + snsTime +
                ", feedTitle='" + feedTitle + '\'' +
                ", isAuthorCreated=" + isAuthorCreated +
                ", isAuthorCommented=" + isAuthorCommented +
                ", uid=" + uid +
                ", userType=" + userType +
                ", userIcon='" + userIcon + '\'' +
                ", userName='" + userName + '\'' +
                ", userIsVip=" + userIsVip +
                ", follow=" + follow +
                ", videoUrl='" + videoUrl + '\'' +
                ", tvId=" + tvId +
                ", vid='" + vid + '\'' +
                ", tvTitle='" + tvTitle + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", firstFrameThumbnail='" + firstFrameThumbnail + '\'' +
                ", thumbnail_480_640='" + thumbnail480x640 + '\'' +
                ", thumbnail_300_300='" + thumbnail300x300 + '\'' +
                ", duration=" + duration +
                ", gifCover='" + gifCover + '\'' +
                ", dataSizeFluency=" + dataSizeFluency +
                ", ids=" + ids +
                ", localFilmPath='" + localFilmPath + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", submittedTime='" + submittedTime + '\'' +
                ", hashTags=" + hashTags +
                ", materialRes=" + materialRes +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", recommendIndex=" + recommendIndex +
                ", recommendDescription=" + recommendDescription +
                '}';
    }
}
