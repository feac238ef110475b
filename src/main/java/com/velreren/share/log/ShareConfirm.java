package com.velreren.share.log;

import android.app.Activity;

import org.velreren.share.bean.ShareParams;

/**
 * 调试用：分享前弹出 ShareDebugDialog 编辑参数，关闭后再继续分享
 */
public class ShareConfirm {
    public static boolean isEnabled = false;

    public static void confirm(Activity activity, ShareParams params, ShareDebugListener listener) {
        ShareDebugDialog dialog = ShareDebugDialog.newInstance(params);
        dialog.setListener(listener);
        dialog.show(activity.getFragmentManager(), "share_debug");
    }
}
