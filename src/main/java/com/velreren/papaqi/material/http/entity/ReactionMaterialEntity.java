/*
 * Carries one material entry and makes it Parcelable so it can be passed between Android
 * components. Two static factories fill a subset of fields for entries built locally.
 * writeToParcel flattens every field in one fixed order, including fields with no accessor, and
 * the protected Parcel constructor reads them back in that same order. CREATOR hands that
 * constructor to the framework.
 */
package com.velreren.papaqi.material.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页喜欢素材 或 表情 实体属性
 */
public class ReactionMaterialEntity implements Parcelable {

    /**
     * Declared before the fields, but as a static member it does not depend on their order. The
     * framework finds it by the name CREATOR.
     */
    public static final Parcelable.Creator<ReactionMaterialEntity> CREATOR =
            new Parcelable.Creator<ReactionMaterialEntity>() {
                @Override
                public ReactionMaterialEntity createFromParcel(Parcel source) {
                    return new ReactionMaterialEntity(source);
                }

                @Override
                public ReactionMaterialEntity[] newArray(int size) {
                    return new ReactionMaterialEntity[size];
                }
            };
    // 素材ID
    private long id;
    // 素材名称
    private String name;
    // 模板缩略图URL
    private String thumbUrl;
    // 详情URL
    private String detailUrl;
    // 创建时间
    private long createTime;
    // 素材描述
    private String desc;
    // 封面图URL
    private String coverUrl;
    // 默认标签ID
    private List<Long> tagIds;
    // 默认分类名称
    private List<String> tagNames;
    // 关联Feed ID
    private List<Long> relatedIds;
    // 图片URL
    private List<String> imageUrls;
    // 视频URL
    private List<String> videoUrls;
    // 参与该贴纸的用户数
    private int count;
    // 推荐用户的等级
    private int level;
    // 排列顺序
    private int sort;
    // 排名(榜单专属)
    private int rank;
    // 素材状态 1:有效 2:无效
    private int status;
    // 更新时间(Unix时间戳，毫秒)
    private long updateTime;
    // 模板类型
    private int type;
    // 过期时间(Unix时间戳，毫秒)
    private long expireTime;

    /**
     * Sets id, update time, description, name, cover, count and level. Every other field keeps its
     * default, so status stays 0 and all lists stay null. For example, createDetailed(5, t, d, n,
     * c, 12, 3) gives count 12, level 3 and status 0.
     */
    public static ReactionMaterialEntity createDetailed(long id,long updateTime,String desc,String name,String coverUrl,int cnt,int level){
        ReactionMaterialEntity entity=new ReactionMaterialEntity();
        entity.setId(id);
        entity.setUpdateTime(updateTime);
        entity.setDesc(desc);
        entity.setName(name);
        entity.setCoverUrl(coverUrl);
        entity.setCount(cnt);
        entity.setLevel(level);
        return entity;
    }

    // status 参数未使用，状态固定设为 1
    public static ReactionMaterialEntity createBasic(long id,String desc,String coverUrl,int cnt,int level,int status){
        // Fills id, desc, cover, count, level and status. Unlike createDetailed, it leaves name
        // null and update time 0; createDetailed sets both of those but leaves status at 0.
        ReactionMaterialEntity entity=new ReactionMaterialEntity();
        entity.setId(id);
        entity.setDesc(desc);
        entity.setCoverUrl(coverUrl);
        entity.setCount(cnt);
        entity.setLevel(level);
        entity.setStatus(1);
        return entity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Takes the caller's list by reference, with no copy or null check.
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

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 since no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout and must match the constructor read for read. Fields
        // with no accessor here, such as thumbUrl, detailUrl, sort and rank, are still written, so
        // they survive the round trip.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.detailUrl);
        dest.writeLong(this.createTime);
        dest.writeString(this.desc);
        dest.writeString(this.coverUrl);
        // The numeric lists use writeList and the string lists use writeStringList. Each pairs
        // with a different reader in the constructor.
        dest.writeList(this.tagIds);
        dest.writeStringList(this.tagNames);
        dest.writeList(this.relatedIds);
        dest.writeStringList(this.imageUrls);
        dest.writeStringList(this.videoUrls);
        dest.writeInt(this.count);
        dest.writeInt(this.level);
        dest.writeInt(this.sort);
        dest.writeInt(this.rank);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.type);
        dest.writeLong(this.expireTime);
    }

    /**
     * Leaves numbers at 0 and references null for the factories and setters to fill.
     */
    public ReactionMaterialEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. If a field is inserted in only
     * one of the two places, each later value lands in the wrong field.
     */
    protected ReactionMaterialEntity(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.thumbUrl = in.readString();
        this.detailUrl = in.readString();
        this.createTime = in.readLong();
        this.desc = in.readString();
        this.coverUrl = in.readString();
        // The numeric lists are created here and filled in place, so tagIds and relatedIds are
        // never null after unparcelling. The string lists come from createStringArrayList and can
        // be null if null was written.
        this.tagIds = new ArrayList<Long>();
        in.readList(this.tagIds, Long.class.getClassLoader());
        this.tagNames = in.createStringArrayList();
        this.relatedIds = new ArrayList<Long>();
        in.readList(this.relatedIds, Long.class.getClassLoader());
        this.imageUrls = in.createStringArrayList();
        this.videoUrls = in.createStringArrayList();
        this.count = in.readInt();
        this.level = in.readInt();
        this.sort = in.readInt();
        this.rank = in.readInt();
        this.status = in.readInt();
        this.updateTime = in.readLong();
        this.type = in.readInt();
        // expireTime is the last value written, so it must be the last value read.
        this.expireTime = in.readLong();
    }

}
