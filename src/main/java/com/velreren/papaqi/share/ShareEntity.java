/*
 * Holds the text, image, link and stats values that one share action needs for each channel, and
 * is built only through three static factories because the constructor is private. Each factory
 * fills one title for WeChat, WeChat moments, QQ and QZone, one description for those channels and
 * the general description, and a separate Sina text. When the given description is empty, a
 * default string is used instead. createVideoShare adds the video duration and stats extra,
 * createWebpageShare adds a webpage duration, and createMaterialShare fixes the share type to
 * webpage. ShareParamsFactory then copies these fields into ShareParams and uses shareType and the
 * duration fields for success pingbacks.
 */
package com.velreren.papaqi.share;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.papaqi.R;

/**
 * 需要分享的实体数据,用户提供给各种第三方渠道分享必须参数，例如图标，内容等
 */
public class ShareEntity {

    private String title;
    private String description;
    private String imgUrl;
    private String url;
    /**
     * Compared with video, webpage and image in ShareParamsFactory's result listener; any other
     * value reports nothing.
     */
    private String shareType;

    /**
     * Sina only gets a description; there is no Sina title field.
     */
    private String sinaDes;
    private String qqTitle;
    private String qqDes;
    private String qqZoneTitle;
    private String qqZoneDes;
    private String weChatTitle;
    private String weChatDes;
    private String weChatPYQTitle;

    /**
     * Set only by createVideoShare; ShareParamsFactory puts it in the pingback feed id for video
     * and image shares.
     */
    private long videoDuration;
    /**
     * Passed as the pingback rec source, and only for video shares.
     */
    private String statsExtra;
    /**
     * Set only by createWebpageShare; reported as the feed id for webpage shares.
     */
    private long webpageDuration;

    @Override
    public String toString() {
        // Leaves out the per-channel texts and the durations.
        return String.format("ShareEntity---->: title: %s, description: %s, ShareType: %s, url:%s, imgUrl:%s", title, description, shareType, url, imgUrl);
    }

    /**
     * Private so instances come from the factories below; the public setters can still change them
     * afterwards.
     */
    private ShareEntity() {
    }

    // 创建视频相关分享内容的实体类, isOwnVideo 是否自己的视频
    public static ShareEntity createVideoShare(Context context, boolean isOwnVideo, String uname, String rtitle, String desc, String imgUrl, String targetUrl, String shareType, long videoDuration, String videoDurationExtra) {

        ShareEntity entity = new ShareEntity();
        // uname fills the format argument of the Sina string, with @ put in front of the whole
        // result, e.g. uname abc gives @ followed by the formatted text.
        entity.setSinaDes("@" + String.format(context.getString(R.string.share_sina_other_video_title), uname));

        String wechatTitle;
        // Own videos get a fixed title without the user name; other videos get @ plus the title
        // formatted with uname.
        if (isOwnVideo) {
            wechatTitle = context.getString(R.string.share_my_video_title);
        } else {
            wechatTitle = "@" + String.format(context.getString(R.string.share_other_video_title), uname);
        }
        entity.setWeChatPYQTitle(wechatTitle);
        entity.setWeChatTitle(wechatTitle);

        entity.setQqTitle(wechatTitle);
        entity.setQqZoneTitle(wechatTitle);

        // 统一处理描述
        if (TextUtils.isEmpty(desc)) {
            // A null or empty desc falls back to the default, and the same text is then used for
            // every channel below.
            desc = context.getString(R.string.share_video_and_tag_default_desc);
        }

        entity.setWeChatDes(desc);
        entity.setQqDes(desc);
        entity.setQqZoneDes(desc);

        entity.setDescription(desc);
        // rtitle is only the general title; the channel titles come from wechatTitle above.
        entity.setTitle(rtitle);

        entity.setImgUrl(imgUrl);
        entity.setUrl(targetUrl);
        entity.setShareType(shareType);

        entity.setVideoDuration(videoDuration);
        // The duration extra string goes to statsExtra, not to a duration field.
        entity.setStatsExtra(videoDurationExtra);
        return entity;
    }

    // 创建H5分享内容的实体类
    public static ShareEntity createWebpageShare(Context context, String uname, String rtitle, String desc, String imgUrl, String targetUrl, String shareType, long duration) {
        ShareEntity entity = new ShareEntity();
        // Unlike the video case, no @ is added in front of the formatted text.
        entity.setSinaDes(String.format(context.getResources().getString(R.string.ppq_share_webpage_sina_description), uname));

        String wechatTitle = String.format(context.getResources().getString(R.string.ppq_share_webpage_other_title), uname);
        entity.setWeChatPYQTitle(wechatTitle);
        entity.setWeChatTitle(wechatTitle);

        entity.setQqTitle(wechatTitle);
        entity.setQqZoneTitle(wechatTitle);

        // 统一处理描述
        if (TextUtils.isEmpty(desc)) {
            desc = context.getResources().getString(R.string.share_video_and_tag_default_desc);
        }

        entity.setWeChatDes(desc);
        entity.setQqDes(desc);
        entity.setQqZoneDes(desc);

        entity.setDescription(desc);
        entity.setTitle(rtitle);

        entity.setImgUrl(imgUrl);
        entity.setUrl(targetUrl);
        entity.setShareType(shareType);

        // Only the webpage duration is set here; videoDuration stays 0 and statsExtra stays null.
        entity.setWebpageDuration(duration);
        return entity;
    }

    // 创建物料库 H5分享内容的实体类
    public static ShareEntity createMaterialShare(Context context, String imgUrl, String targetUrl, String description) {
        ShareEntity entity = new ShareEntity();
        // No user name is used; every title here comes from a fixed resource.
        entity.setSinaDes(context.getResources().getString(R.string.ppq_share_material_sina_title));

        String wechatTitle = context.getResources().getString(R.string.ppq_share_material_other_title);
        entity.setWeChatPYQTitle(wechatTitle);
        entity.setWeChatTitle(wechatTitle);

        entity.setQqTitle(wechatTitle);
        entity.setQqZoneTitle(wechatTitle);

        // 统一处理描述
        if (TextUtils.isEmpty(description)) {
            description = context.getResources().getString(R.string.share_video_and_tag_default_desc);
        }

        entity.setWeChatDes(description);
        entity.setQqDes(description);
        entity.setQqZoneDes(description);

        entity.setDescription(description);
        // Here the general title equals the channel title, while the other factories use rtitle.
        entity.setTitle(wechatTitle);

        entity.setImgUrl(imgUrl);
        entity.setUrl(targetUrl);
        // The share type is fixed, so ShareParamsFactory reports success through its webpage
        // branch, with a webpage duration of 0.
        entity.setShareType("webpage");
        return entity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getSinaDes() {
        return sinaDes;
    }

    public void setSinaDes(String sinaDes) {
        this.sinaDes = sinaDes;
    }

    public String getQqTitle() {
        return qqTitle;
    }

    public void setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
    }

    public String getQqDes() {
        return qqDes;
    }

    public void setQqDes(String qqDes) {
        this.qqDes = qqDes;
    }

    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    public void setQqZoneTitle(String qqZoneTitle) {
        this.qqZoneTitle = qqZoneTitle;
    }

    public String getQqZoneDes() {
        return qqZoneDes;
    }

    public void setQqZoneDes(String qqZoneDes) {
        this.qqZoneDes = qqZoneDes;
    }

    public String getWeChatTitle() {
        return weChatTitle;
    }

    public void setWeChatTitle(String weChatTitle) {
        this.weChatTitle = weChatTitle;
    }

    public String getWeChatDes() {
        return weChatDes;
    }

    public void setWeChatDes(String weChatDes) {
        this.weChatDes = weChatDes;
    }

    public String getWeChatPYQTitle() {
        return weChatPYQTitle;
    }

    public void setWeChatPYQTitle(String weChatPYQTitle) {
        this.weChatPYQTitle = weChatPYQTitle;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getWebpageDuration() {
        return webpageDuration;
    }

    public void setWebpageDuration(long webpageDuration) {
        this.webpageDuration = webpageDuration;
    }

    public String getStatsExtra() {
        return statsExtra;
    }

    public void setStatsExtra(String statsExtra) {
        this.statsExtra = statsExtra;
    }
}
