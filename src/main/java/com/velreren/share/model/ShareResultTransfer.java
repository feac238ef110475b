package com.velreren.share.model;

import org.velreren.share.bean.ShareParams;

/**
 * 把调用方的分享回调从发起页转交到分享面板与各平台（回调不能放进 Intent）
 */
public class ShareResultTransfer {
    private static final ShareResultTransfer INSTANCE = new ShareResultTransfer();

    private ShareParams.IOnShareResultListener resultListener;
    private ShareParams.IOnDismissListener dismissListener;
    private ShareParams.IOnShareItemClickListener itemClickListener;
    private ShareParams shareParams;

    public static ShareResultTransfer getInstance() {
        return INSTANCE;
    }

    private ShareResultTransfer() {
    }

    public void setShareResultListener(ShareParams.IOnShareResultListener listener) {
        resultListener = listener;
    }

    public ShareParams.IOnShareResultListener getResultListener() {
        return resultListener;
    }

    public void setDimissListener(ShareParams.IOnDismissListener listener) {
        dismissListener = listener;
    }

    public ShareParams.IOnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setShareItemClickListener(ShareParams.IOnShareItemClickListener listener) {
        itemClickListener = listener;
    }

    public ShareParams.IOnShareItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setShareParams(ShareParams params) {
        shareParams = params;
    }

    /**
     * result: success/failed/cancel, reported with the channel of the params being shared.
     */
    public void notifyResult(String result) {
        if (resultListener != null) {
            resultListener.onShareResult(result, shareParams == null ? null : shareParams.getChannel());
        }
    }
}
