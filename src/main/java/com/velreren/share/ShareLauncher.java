/*
 * Opens the share panel for a ShareParams. It first registers the result, dismiss and item-click
 * listeners on the shared ShareResultTransfer singleton, then either hands an Activity context to
 * ShareHelper or starts SharePanelActivity itself.
 */
package com.velreren.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velreren.share.helper.ShareHelper;
import com.velreren.share.helper.SharePanelActivity;
import com.velreren.share.log.ShareLog;
import com.velreren.share.model.ShareResultTransfer;

import org.velreren.share.bean.ShareParams;

public class ShareLauncher {
    /**
     * 注册分享回调后打开分享面板；非Activity上下文时以新任务启动分享面板页面
     * {@link ShareParams}
     */
    public static void launch(Context context, ShareParams shareParams) {
        // The listeners go onto the singleton before any screen opens. shareParams must be
        // non-null, since its getters are called here.
        ShareResultTransfer instance = ShareResultTransfer.getInstance();
        instance.setShareResultListener(shareParams.getShareResultListener());
        instance.setDimissListener(shareParams.getDismissListener());
        instance.setShareItemClickListener(shareParams.getShareItemClickListener());
        ShareLog.log("ShareModule--ShareResultTransfer:","shareResultListener : " + instance.getResultListener());
        if (context != null && context instanceof Activity) {
            ShareHelper.startShare((Activity) context, shareParams);
        } else {
            // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and
            // the params travel as the "bean" extra. With a null context only the listeners are
            // registered.
            Intent intent = new Intent(context, SharePanelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bean", shareParams);
            if(context!=null)
            context.startActivity(intent);
        }
    }
}
