package com.velreren.share.model.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.velreren.share.R;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.toast.ToastUtils;

import org.velreren.share.bean.ShareParams;

/**
 * Weibo share platform ("sina"): a post of the Weibo text (or the title) with the link, through the
 * Weibo SDK, which hands it to the Weibo app.
 */
public class WeiboShare extends AbsSharePlatform {

    @Override
    protected boolean checkArgs(Context context, ShareParams params) {
        // The SDK shares from an activity, and a link is what is shared.
        return context instanceof Activity && !TextUtils.isEmpty(params.getUrl());
    }

    @Override
    protected void doShare(Context context, ShareParams params) {
        WbShareHandler handler = new WbShareHandler((Activity) context);
        if (!handler.registerApp()) {
            ToastUtils.show(context.getString(R.string.sns_share_fail));
            ShareResultTransfer.getInstance().notifyResult("failed");
            return;
        }
        TextObject text = new TextObject();
        text.text = (TextUtils.isEmpty(params.getSinaDes()) ? params.getTitle() : params.getSinaDes()) + " " + params.getUrl();
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        handler.shareMessage(message, true);
    }
}
