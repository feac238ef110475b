/*
 * Lists the share channels that can be offered on this device. A fixed list of six channels is
 * filtered through install checks: WeChat goes through the WeChat open SDK, and QQ and Weibo go
 * through ShareUtils. The WeChat checks build a fresh API object registered with
 * ShareAppConfig.wechatAppId, so that value has to be set, as ShareDelegate.init does, before they
 * run.
 */
package com.velreren.share.helper;

import android.content.Context;

import com.velreren.share.config.ShareAppConfig;
import com.velreren.share.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareChannels {
    public static ArrayList<String> getAvailableChannels(Context context) {
        ArrayList<String> list = new ArrayList<>();
        // The order here is the order of the result, since filterChannels keeps input order.
        list.addAll(toList("wechat", "wechat_pyq", "qq", "qqzone", "sina", "copylink"));
        return filterChannels(context, true, list);
    }

    /**
     * isInstalled only affects the two WeChat entries; when it is false they are kept unchecked.
     * QQ, QQ Zone and Weibo are always checked, and copylink is always kept. For example, with QQ
     * installed and neither WeChat nor Weibo present, the full list yields [qq, qqzone, copylink].
     */
    private static ArrayList<String> filterChannels(Context context, boolean isInstalled, List<String> list) {
        ArrayList<String> temp = new ArrayList<>();
        // Checked once up front because both the qq and qqzone cases need it.
        boolean isQQInstalled = isQQInstalled(context);

        for (String channel : list) {
            switch(channel) {
                case "wechat":
                    if(isInstalled) {
                        if(isWechatInstalled(context)) {
                            temp.add("wechat");
                        }
                    } else {
                        temp.add("wechat");
                    }
                    break;
                case "wechat_pyq":
                    if(isInstalled) {
                        if(isWechatTimelineSupported(context)) {
                            temp.add("wechat_pyq");
                        }
                    } else {
                        temp.add("wechat_pyq");
                    }
                    break;
                case "qq":
                    if(isQQInstalled) {
                        temp.add("qq");
                    }
                    break;
                case "qqzone":
                    if(isQQInstalled) {
                        temp.add("qqzone");
                    }
                    break;
                case "sina":
                    if(isSinaInstalled(context)) {
                        temp.add("sina");
                    }
                    break;
                case "copylink":
                    temp.add("copylink");
            }
        }

        return temp;
    }

    private static List<String> toList(String... ids) {
        return Arrays.asList(ids);
    }

    public static boolean isSinaInstalled(Context context) {
        return ShareUtils.isSinaInstalled(context);
    }

    public static boolean isQQInstalled(Context context) {
        return ShareUtils.isQQInstalled(context);
    }

    public static boolean isWechatInstalled(Context context) {
        return checkWechatInstalled(context);
    }

    public static boolean isWechatTimelineSupported(Context context) {
        return checkWechatTimelineApi(context);
    }

    /**
     * Returns false for a null context or if the SDK call throws, so failures look like "not
     * installed".
     */
    private static boolean checkWechatInstalled(Context context) {
        boolean result = false;
        if(context != null) {
            try {
                IWXAPI api = createWxApi(context);
                result = api.isWXAppInstalled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static boolean checkWechatTimelineApi(Context context) {
        boolean result = false;
        if(context != null) {
            try {
                IWXAPI api = createWxApi(context);
                // Timeline sharing counts as supported only when the installed app reports an API
                // level at or above this fixed threshold.
                if(api.getWXAppSupportAPI() >= 553779201) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each call creates and registers a new API instance; there is no caching.
     */
    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareAppConfig.wechatAppId, false);
        api.registerApp(ShareAppConfig.wechatAppId);
        return api;
    }
}
