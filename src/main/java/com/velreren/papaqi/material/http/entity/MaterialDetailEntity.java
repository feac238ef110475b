/*
 * Holds one material's details as the server returns them and makes the object Parcelable so
 * Android can pass it between components. writeToParcel flattens every field in one fixed order,
 * and the protected Parcel constructor reads them back in that same order. CREATOR connects that
 * constructor to the framework. The nested author and video objects travel as their own
 * Parcelables. Everything else is plain getters and setters with no checks or copies.
 */
package com.velreren.papaqi.material.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velreren.papaqi.http.entity.BaseLineVideoInfoEntity;
import com.velreren.papaqi.userpage.entity.UserInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材信息
 */
public class MaterialDetailEntity implements Parcelable {

    // 素材ID
    private long id;
    // 父素材id
    private long parentId;
    // 得分
    private double score;
    // 分类ID
    private long categoryId;
    // 主标题
    private String title;
    // 副标题
    private String subtitle;
    // 封面图
    private String coverUrl;
    // 素材类型(对应客户端模板类型)
    private int type;
    // 状态 1:有效 2:无效
    private int status;
    // 默认分类ID
    private List<Long> tagIds;
    // 默认分类名称
    private List<String> tagNames;
    // 关联素材ID
    private List<Long> relatedIds;
    // 推荐的本本等级
    private List<Integer> levels;
    // 图片URL
    private List<String> imageUrls;
    // 视频URL
    private List<String> videoUrls;
    // 使用该素材的Feed id
    private List<Long> followIds;
    // 屏蔽该素材的Feed id
    private List<Long> blockIds;
    // 收藏该素材的用户id
    private List<Long> likeIds;
    // 分享该素材的用户id
    private List<Long> shareIds;
    // 发布时间(Unix时间戳，秒)
    private long publishTime;
    // 播放数
    private int playCount;
    // 更新时间(Unix时间戳，秒)
    private long updateTime;
    // 是否已收藏：true/false，个人态字段
    private boolean favorited;
    // 发布素材用户
    private UserInfoEntity author;
    // 备注信息
    private String remark;
    // 素材的视频信息
    private BaseLineVideoInfoEntity video;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special contents flag is
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Each write must line up one-for-one with
        // the read at the same position in the Parcel constructor. If a field is added, removed or
        // moved in only one of the two places, every later field is misread.
        dest.writeLong(this.id);
        dest.writeLong(this.parentId);
        dest.writeDouble(this.score);
        dest.writeLong(this.categoryId);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        // Numeric lists go through writeList, which tags each element with its type. String lists
        // use writeStringList instead. Each must be read back with its matching reader.
        dest.writeList(this.tagIds);
        dest.writeStringList(this.tagNames);
        dest.writeList(this.relatedIds);
        dest.writeList(this.levels);
        dest.writeStringList(this.imageUrls);
        dest.writeStringList(this.videoUrls);
        dest.writeList(this.followIds);
        dest.writeList(this.blockIds);
        dest.writeList(this.likeIds);
        dest.writeList(this.shareIds);
        dest.writeLong(this.publishTime);
        dest.writeInt(this.playCount);
        dest.writeLong(this.updateTime);
        // The flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
        // Writes the author's class name and then its contents, so UserInfoEntity must itself be
        // Parcelable. A null author is written as a null marker and comes back as null.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.remark);
        dest.writeParcelable(this.video, flags);
    }

    /**
     * Leaves every list, string and nested object null and every number zero until the setters
     * fill them in.
     */
    public MaterialDetailEntity() {
    }

    /**
     * Rebuilds an entity from a Parcel written by writeToParcel, reached through CREATOR. It
     * assumes the Parcel is positioned at the start of this object's data.
     */
    protected MaterialDetailEntity(Parcel in) {
        this.id = in.readLong();
        this.parentId = in.readLong();
        this.score = in.readDouble();
        this.categoryId = in.readLong();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.coverUrl = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        // Each numeric list is created here and then filled in place by readList, so these fields
        // are never null after unparcelling. Long's class loader lets the boxed values be
        // restored.
        this.tagIds = new ArrayList<>();
        in.readList(this.tagIds, Long.class.getClassLoader());
        // createStringArrayList returns a new list, or null when a null list was written. Unlike
        // the numeric lists, these string lists can therefore come back null.
        this.tagNames = in.createStringArrayList();
        this.relatedIds = new ArrayList<>();
        in.readList(this.relatedIds, Long.class.getClassLoader());
        this.levels = new ArrayList<>();
        in.readList(this.levels, Integer.class.getClassLoader());
        this.imageUrls = in.createStringArrayList();
        this.videoUrls = in.createStringArrayList();
        this.followIds = new ArrayList<>();
        in.readList(this.followIds, Long.class.getClassLoader());
        this.blockIds = new ArrayList<>();
        in.readList(this.blockIds, Long.class.getClassLoader());
        this.likeIds = new ArrayList<>();
        in.readList(this.likeIds, Long.class.getClassLoader());
        this.shareIds = new ArrayList<>();
        in.readList(this.shareIds, Long.class.getClassLoader());
        this.publishTime = in.readLong();
        this.playCount = in.readInt();
        this.updateTime = in.readLong();
        // Any non-zero byte reads as true. Reading anything other than exactly one byte here would
        // shift author, remark and video.
        this.favorited = in.readByte() != 0;
        // The class loader is passed so the framework can find the author's concrete class from
        // the name stored in the Parcel.
        this.author = in.readParcelable(UserInfoEntity.class.getClassLoader());
        this.remark = in.readString();
        // Must stay the final read, mirroring the final write of video.
        this.video = in.readParcelable(BaseLineVideoInfoEntity.class.getClassLoader());
    }

    /**
     * Android looks this field up by name to unparcel the type, so it must stay public, static,
     * final and named CREATOR.
     */
    public static final Creator<MaterialDetailEntity> CREATOR = new Creator<MaterialDetailEntity>() {
        @Override
        public MaterialDetailEntity createFromParcel(Parcel source) {
            return new MaterialDetailEntity(source);
        }

        @Override
        public MaterialDetailEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill when it
            // reads arrays of this type.
            return new MaterialDetailEntity[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * here and in what writeToParcel writes.
     */
    public void setTagIds(List<Long> tagIds) {
        this.tagIds = tagIds;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public void setRelatedIds(List<Long> relatedIds) {
        this.relatedIds = relatedIds;
    }

    public void setLevels(List<Integer> levels) {
        this.levels = levels;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public void setFollowIds(List<Long> followIds) {
        this.followIds = followIds;
    }

    public void setBlockIds(List<Long> blockIds) {
        this.blockIds = blockIds;
    }

    public void setLikeIds(List<Long> likeIds) {
        this.likeIds = likeIds;
    }

    public void setShareIds(List<Long> shareIds) {
        this.shareIds = shareIds;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public UserInfoEntity getAuthor() {
        return author;
    }

    public void setAuthor(UserInfoEntity author) {
        this.author = author;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BaseLineVideoInfoEntity getVideo() {
        return video;
    }

    public void setVideo(BaseLineVideoInfoEntity video) {
        this.video = video;
    }
}
