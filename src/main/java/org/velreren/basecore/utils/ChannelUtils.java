package org.velreren.basecore.utils;

import android.content.Context;

/**
 * 安装渠道：安装本应用的应用商店包名，未知时为空串
 */
public class ChannelUtils {

    public static String getChannelId(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
