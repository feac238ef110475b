package com.velreren.share.model.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velreren.share.R;
import com.velreren.share.config.ShareAppConfig;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.toast.ToastUtils;

import org.velreren.share.bean.ShareParams;

/**
 * QQ share platform: the channel "qq" sends to a QQ chat and "qqzone" to QQ Zone, each with its own
 * title and summary when set, through the QQ SDK, which hands them to the QQ app.
 */
public class QQShare extends AbsSharePlatform {

    @Override
    protected boolean checkArgs(Context context, ShareParams params) {
        // The SDK shares from an activity, and a link is what is shared.
        return context instanceof Activity && !TextUtils.isEmpty(params.getUrl());
    }

    @Override
    protected void doShare(final Context context, ShareParams params) {
        boolean qzone = "qqzone".equals(params.getChannel());
        String title = qzone ? params.getQqZoneTitle() : params.getQqTitle();
        String summary = qzone ? params.getQqZoneDes() : params.getQqDes();
        Bundle bundle = new Bundle();
        bundle.putString("title", TextUtils.isEmpty(title) ? params.getTitle() : title);
        bundle.putString("summary", TextUtils.isEmpty(summary) ? params.getDescription() : summary);
        bundle.putString("targetUrl", params.getUrl());
        bundle.putString("imageUrl", params.getImgUrl());
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                ShareResultTransfer.getInstance().notifyResult("success");
            }

            @Override
            public void onError(UiError error) {
                ToastUtils.show(context.getString(R.string.sns_share_fail));
                ShareResultTransfer.getInstance().notifyResult("failed");
            }

            @Override
            public void onCancel() {
                ShareResultTransfer.getInstance().notifyResult("cancel");
            }
        };
        // ShareDelegate.init keeps the QQ app id, the config's title, here.
        Tencent tencent = Tencent.createInstance(ShareAppConfig.title, context);
        if (qzone) {
            tencent.shareToQzone((Activity) context, bundle, listener);
        } else {
            tencent.shareToQQ((Activity) context, bundle, listener);
        }
    }
}
