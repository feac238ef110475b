package com.velreren.share.model.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.share.model.ShareResultTransfer;

import org.velreren.share.bean.ShareParams;

/**
 * "copylink" 渠道：把分享链接放到剪贴板
 */
public class CopyLinkShare extends AbsSharePlatform {

    @Override
    protected boolean checkArgs(Context context, ShareParams params) {
        return !TextUtils.isEmpty(params.getUrl());
    }

    @Override
    protected void doShare(Context context, ShareParams params) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", params.getUrl()));
        ShareResultTransfer.getInstance().notifyResult("success");
    }
}
