package com.velreren.share.model.platform;

import android.content.Context;

import com.velreren.share.model.ShareResultTransfer;

import org.velreren.share.bean.ShareParams;

/**
 * 分享平台：先校验并整理参数，通过后再分享
 */
public abstract class AbsSharePlatform {

    /**
     * Results of this share are reported with the channel of these params.
     */
    public void share(Context context, ShareParams params) {
        ShareResultTransfer.getInstance().setShareParams(params);
        if (checkArgs(context, params)) {
            doShare(context, params);
        } else {
            ShareResultTransfer.getInstance().notifyResult("failed");
        }
    }

    protected abstract boolean checkArgs(Context context, ShareParams params);

    protected abstract void doShare(Context context, ShareParams params);
}
