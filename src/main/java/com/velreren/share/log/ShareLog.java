/*
 * Forwards log lines to the handler held by the ShareDelegate singleton. Messages are dropped when
 * no handler is set or when its isReady() returns false.
 */
package com.velreren.share.log;

import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.delegate.ShareHandler;

/**
 * 分享模块的日志输出
 */
public class ShareLog {
    public static void log(String tag, String msg) {
        if (isEnabled()) {
            ShareHandler shareHandler = ShareDelegate.getInstance().getShareHandler();
            if (shareHandler != null) {
                shareHandler.onShareAction(tag, msg);
            }
        }
    }

    public static boolean isEnabled() {
        ShareHandler shareHandler = ShareDelegate.getInstance().getShareHandler();
        return shareHandler != null && shareHandler.isReady();
    }

}
