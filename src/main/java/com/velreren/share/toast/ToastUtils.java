package com.velreren.share.toast;

import android.text.TextUtils;
import android.widget.Toast;

import org.velreren.context.ContextHolder;

/**
 * 分享模块的提示，使用应用上下文
 */
public class ToastUtils {

    public static void show(String message) {
        if (ContextHolder.appContext != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(ContextHolder.appContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
