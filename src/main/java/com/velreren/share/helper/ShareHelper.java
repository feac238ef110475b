/*
 * Static entry points for the share flow. startShare hands off to ShareLauncher, and result codes
 * are forwarded to the ShareResultListener held by ShareDelegate. Two process-wide flags control
 * whether the host Activity is finished after a share and whether a new share request is ignored.
 * The flags stay set until changed, so one caller's setting affects later shares.
 */
package com.velreren.share.helper;

import android.app.Activity;
import android.content.Context;

import com.velreren.share.launcher.ShareLauncher;
import com.velreren.share.listener.ShareResultListener;

import org.velreren.share.bean.ShareParams;

public class ShareHelper {
    public static ShareParams currentParams;
    private static boolean finishOnShare;
    private static boolean dismissOnShare;

    /**
     * 分享回调
     * @param params
     * @param result
     */
    public static void notifyResult(ShareParams params, int result) {
        // The params argument is not used by either notify method; only the code and channel reach
        // the listener, and here the channel is null.
        notifyResultWithMessage(params, result, null);
    }

    /**
     * 分别为屏幕界面,分享参数
     */
    public static void startShare(Activity a, ShareParams params) {
        new ShareLauncher().launch(a, params);
    }

    public static void notifyResultWithMessage(ShareParams params, int result, String channelName) {
        ShareResultListener listener = com.velreren.share.delegate.ShareDelegate.getInstance().getResultListener();
        if(listener != null) {
            listener.onShareResult(result,channelName);
        }
    }

    /**
     * Same delivery as notifyResultWithMessage, without a params argument.
     */
    public static void dispatchResult(int result, String channelName) {
        ShareResultListener listener = com.velreren.share.delegate.ShareDelegate.getInstance().getResultListener();
        if(listener != null) {
            listener.onShareResult(result,channelName);
        }
    }

    public static boolean getFinishOnShare() {
        return finishOnShare;
    }

    public static void setFinishOnShare(boolean finishOnShare) {
        ShareHelper.finishOnShare = finishOnShare;
    }

    public static boolean getDismissOnShare() {
        return dismissOnShare;
    }

    public static void setDismissOnShare(boolean dismissOnShare) {
        ShareHelper.dismissOnShare = dismissOnShare;
    }

    /**
     * Does nothing unless finishOnShare is true. When it is true, context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public static void finishActivity(Context context) {
        if(getFinishOnShare()) {
            Activity a = (Activity)context;
            if(a != null) {
                a.finish();
            }
        }
    }
}
