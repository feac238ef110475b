/*
 * Turns a ShareEntity into the share library's ShareParams and attaches a result listener that
 * sends a success pingback. The listener picks a pingback platform name from the entity's share
 * type and the channel name the library returns. reportShareSuccess then chooses the content type
 * and feed id from the same share type. Failed and cancelled results are only logged, and
 * combinations without a case send nothing.
 */
package com.velreren.papaqi.share;

import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.share.bean.ShareParams;

/**
 * be used to create ShareParams from ShareEntity
 *
 */
public class ShareParamsFactory {

    /**
     * Each text field is copied one to one; the listener captures entity, so changes made to it
     * after building are seen when the result arrives.
     */
    public static ShareParams buildParams(final ShareEntity entity) {
        return new ShareParams.Builder()
                .title(entity.getTitle())
                .description(entity.getDescription())
                .imgUrl(entity.getImgUrl())
                .url(entity.getUrl())
                .shareType(entity.getShareType())
                .sinaDes(entity.getSinaDes())
                .qqTitle(entity.getQqTitle())
                .qqDes(entity.getQqDes())
                .qqZoneTitle(entity.getQqZoneTitle())
                .qqZoneDes(entity.getQqZoneDes())
                .weChatTitle(entity.getWeChatTitle())
                .weChatDes(entity.getWeChatDes())
                .weChatPYQTitle(entity.getWeChatPYQTitle())
                .shareResultListener(new ShareParams.IOnShareResultListener() {
                    @Override
                    public void onShareResult(String shareResult, String channelName) {
                        //shareResult:success/failed/cancel
                        //channelName:qq/qqzone/wechat/wechat_pyq/sina/copylink
                        AppLogger.logDebug("CustomShareBuilder", "收到的回调是： ", shareResult, " ,", channelName);
                        // equals is called on the entity's share type, so it must be non-null when
                        // a success result arrives.
                        if (shareResult.equals("success") && entity.getShareType().equals("video")) {
                            // Video maps every listed channel, including copylink to link; for
                            // example, success on qq reports qq_friend.
                            switch (channelName) {
                                case "wechat":
                                    reportShareSuccess("video", "wechat_friend", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.WECHAT");
                                    break;
                                case "wechat_pyq":
                                    reportShareSuccess("video", "wechat_circle", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.WECHAT_PYQ");
                                    break;
                                case "qq":
                                    reportShareSuccess("video", "qq_friend", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.QQ");
                                    break;
                                case "qqzone":
                                    reportShareSuccess("video", "qq_zone", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.QQZONE");
                                    break;
                                case "sina":
                                    reportShareSuccess("video", "weibo", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.SINA");
                                    break;
                                case "copylink":
                                    reportShareSuccess("video", "link", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.COPYLINK");
                                    break;
                            }
                        } else if (shareResult.equals("success") && entity.getShareType().equals("webpage")) {
                            // The webpage branch has no copylink case, so a copied link sends no
                            // pingback.
                            switch (channelName) {
                                case "wechat":
                                    reportShareSuccess("webpage", "wechat_friend", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.WECHAT");
                                    break;
                                case "wechat_pyq":
                                    reportShareSuccess("webpage", "wechat_circle", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.WECHAT_PYQ");
                                    break;
                                case "qq":
                                    reportShareSuccess("webpage", "qq_friend", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.QQ");
                                    break;
                                case "qqzone":
                                    reportShareSuccess("webpage", "qq_zone", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.QQZONE");
                                    break;
                                case "sina":
                                    reportShareSuccess("webpage", "weibo", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.SINA");
                                    break;
                            }
                        } else if (shareResult.equals("success") && entity.getShareType().equals("image")) {
                            // Image shares report only on wechat_pyq, as pic-wcircle.
                            switch (channelName) {
                                case "wechat_pyq":
                                    reportShareSuccess("image", "pic-wcircle", entity);
                                    AppLogger.logDebug("CustomShareBuilder", "SHARE TO ShareParams.WECHAT_PYQ");
                                    break;
                                default:
                                    break;
                            }
                        } else if (shareResult.equals("failed")) {
                            AppLogger.logDebug("CustomShareBuilder", "分享失败");
                        } else if (shareResult.equals("cancel")) {
                            AppLogger.logDebug("CustomShareBuilder", "分享取消");
                        }
                    }
                })
                .build();
    }

    public static ShareParams buildParamsWithPlatform(final ShareEntity entity, final String platformForCopy) {
        ShareParams params = buildParams(entity);
        // Gives the same params as buildParams, with the given platform string set on the result.
        params.setPlatfrom(platformForCopy);
        return params;
    }

    // 分享统计
    private static void reportShareSuccess(String shareType, String cTypePb, ShareEntity info) {
        // The content type is 1 for video and image and 2 for webpage; the feed id field carries
        // the entity's duration as a string, e.g. videoDuration 15 gives "15".
        if (shareType.equals("video")) {
            // Only the video branch adds a rec source, taken from statsExtra.
            PingbackV5Sender.getInstance()
                    .setBusiness("sta")
                    .setType("11")
                    .setRseat("share_suc")
                    .setSocialPlatform(cTypePb)
                    .setContentType("1")
                    .setFeedId(String.valueOf(info.getVideoDuration()))
                    .setRecSource(info.getStatsExtra())
                    .report();
            AppLogger.logDebug("CustomShareBuilder", "share_suc", cTypePb, Long.valueOf(info.getVideoDuration()));
        } else if (shareType.equals("webpage")) {
            PingbackV5Sender.getInstance()
                    .setBusiness("sta")
                    .setType("11")
                    .setRseat("share_suc")
                    .setSocialPlatform(cTypePb)
                    .setContentType("2")
                    .setFeedId(String.valueOf(info.getWebpageDuration()))
                    .report();
            AppLogger.logDebug("CustomShareBuilder", "share_suc", cTypePb, Long.valueOf(info.getWebpageDuration()));
        } else if (shareType.equals("image")) {
            // Same as the video report but without a rec source.
            PingbackV5Sender.getInstance()
                    .setBusiness("sta")
                    .setType("11")
                    .setRseat("share_suc")
                    .setSocialPlatform(cTypePb)
                    .setContentType("1")
                    .setFeedId(String.valueOf(info.getVideoDuration()))
                    .report();
            AppLogger.logDebug("CustomShareBuilder", "share_suc", cTypePb, Long.valueOf(info.getVideoDuration()));
        }
    }
}
