package com.velreren.share.log;

import org.velreren.share.bean.ShareParams;

/**
 * 调试对话框编辑完参数后的回调
 */
public abstract class ShareDebugListener {

    public abstract void onConfirm(ShareParams params);

    public void onShareParamsEdited(ShareParams params) {
        onConfirm(params);
    }
}
