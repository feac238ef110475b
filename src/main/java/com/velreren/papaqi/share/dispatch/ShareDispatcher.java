package com.velreren.papaqi.share.dispatch;

import android.content.Context;

import com.velreren.papaqi.share.ShareEntity;
import com.velreren.papaqi.share.ShareParamsFactory;
import com.velreren.share.ShareLauncher;

/**
 * 应用分享弹窗与分享 SDK 之间的连接：把 ShareEntity 转为带渠道的 ShareParams 交给分享面板
 */
public class ShareDispatcher {

    public static void share(Context context, ShareEntity entity, String channel) {
        ShareLauncher.launch(context, ShareParamsFactory.buildParamsWithPlatform(entity, channel));
    }
}
