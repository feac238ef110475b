package com.velreren.share.model.platform;

import android.content.Context;

import org.velreren.share.bean.ShareParams;

/**
 * 根据渠道创建分享平台；没有对应平台时返回 null
 */
public class ShareModelFactory {

    public static AbsSharePlatform create(Context context, ShareParams params, String channel) {
        params.setPlatfrom(channel);
        switch (channel) {
            case "wechat":
            case "wechat_pyq":
                return new WeChatShare();
            case "qq":
            case "qqzone":
                return new QQShare();
            case "sina":
                return new WeiboShare();
            case "copylink":
                return new CopyLinkShare();
            default:
                return null;
        }
    }
}
