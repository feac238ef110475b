package com.velreren.share.config;

/**
 * ShareDelegate.init 写入的分享全局配置
 */
public class ShareAppConfig {
    public static String title;
    public static String url;
    public static String imgUrl;
    public static String shareType;
    public static String wechatAppId;
}
