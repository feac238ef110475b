/*
 * Declares two contracts with no behaviour of their own: a controller with start, stop and two
 * ways to share, and a fuller set of operations for checking, listing and sharing to channels.
 */
package com.velreren.share.callback;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.velreren.share.bean.ShareParams;

public interface ShareApi {

    interface ShareController {
        void start();

        void shareWithChannel(Activity activity, ShareParams params, String channel);

        void launch(Context context, ShareParams params);

        void stop();
    }

    interface ShareOperations {

        void init(Context context);

        // 检查是否能分享
        boolean canShare(Context context, ShareParams params, String channel);

        // 获取所有支持的分享渠道
        List<String> getSupportedChannels(Context context);

        // 打开分享面板
        void openPanel(Context context, ShareParams params);

        // 分享到指定渠道
        void shareToChannel(Context context, ShareParams params, String channel);

        /**
         * These three entry points differ by what they receive: shareFromContext and shareDirect
         * take any Context, while shareFromActivity needs an Activity.
         */
        void shareFromContext(Context context, ShareParams shareParams);

        void shareFromActivity(Activity activity, ShareParams shareParams);

        void shareDirect(Context context, ShareParams shareParams);
    }

}
