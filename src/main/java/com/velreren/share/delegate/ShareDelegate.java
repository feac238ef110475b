/*
 * Process-wide singleton holding the ShareConfig passed to init. Its getters hand out the config's
 * handler, image loader, item click listener and result listener. init must run before any getter,
 * because until then config is null and each getter throws a NullPointerException. init also
 * copies config values into the static ShareAppConfig fields that other code reads.
 */
package com.velreren.share.delegate;

import android.text.TextUtils;

import com.velreren.share.ShareConfig;
import com.velreren.share.config.ShareAppConfig;
import com.velreren.share.listener.ShareResultListener;

public class ShareDelegate {
    private static final ShareDelegate INSTANCE = new ShareDelegate();
    private ShareConfig config;

    public static ShareDelegate getInstance() {
        return INSTANCE;
    }

    private ShareDelegate() {}

    public void init(ShareConfig config) {
        this.config = config;
        ShareAppConfig.title = config.getTitle();
        ShareAppConfig.wechatAppId = config.getDescription();
        ShareAppConfig.url = config.getUrl();
        // An empty or null image URL or share type leaves the earlier ShareAppConfig value in
        // place rather than clearing it.
        if(!TextUtils.isEmpty(config.getImgUrl())) {
            ShareAppConfig.imgUrl = config.getImgUrl();
        }
        if(!TextUtils.isEmpty(config.getShareType())) {
            ShareAppConfig.shareType = config.getShareType();
        }
    }

    public ShareHandler getShareHandler() {
        return config.getLogger();
    }

    public ImageLoader getImageLoader() {
        return config.getSource();
    }

    public ItemClickListener getItemClickListener() {
        return config.getTarget();
    }

    public ShareResultListener getResultListener() {
        return config.getExtras();
    }


}
