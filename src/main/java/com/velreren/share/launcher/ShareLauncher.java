package com.velreren.share.launcher;

import android.app.Activity;
import android.content.Intent;

import com.velreren.share.helper.SharePanelActivity;

import org.velreren.share.bean.ShareParams;

/**
 * 从 Activity 打开分享面板页面
 */
public class ShareLauncher {

    public void launch(Activity activity, ShareParams params) {
        Intent intent = new Intent(activity, SharePanelActivity.class);
        intent.putExtra("bean", params);
        activity.startActivity(intent);
    }
}
