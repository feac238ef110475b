/*
 * Shows the message passed by a share item click as a short toast, using the application instance
 * as context.
 */
package com.velreren.papaqi.share;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.share.delegate.ItemClickListener;

/**
 * 分享通知信息
 *
 */
public class ShareToast implements ItemClickListener {
    @Override
    public void onItemClick(String message) {
        ToastUtils.showShortToast(PPQApplication.getInstance(), message);
    }
}
