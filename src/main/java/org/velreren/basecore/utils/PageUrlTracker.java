package org.velreren.basecore.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 记录最近开始加载的网页地址
 */
public class PageUrlTracker {
    private static volatile String currentUrl;

    public static void onPageStarted(String url) {
        currentUrl = url;
        DebugLog.v("PageUrlTracker", "page started: ", currentUrl);
    }
}
