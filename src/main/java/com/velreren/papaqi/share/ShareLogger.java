/*
 * Sends share library actions to AppLogger debug output, with the action as the tag.
 */
package com.velreren.papaqi.share;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.share.delegate.ShareHandler;

/**
 * 分享日志记录
 *
 */
public class ShareLogger implements ShareHandler {

    @Override
    public void onShareAction(String action, String desc) {
        AppLogger.logDebug(action, desc);
    }

    @Override
    public boolean isReady() {
        // Ready only in debug builds.
        return AppLogger.isDebugBuild();
    }
}
