/*
 * Places no cap on running tasks, so isStarted moves every status-0 pending bean into currentTasks
 * and starts them all.
 */
package com.iqiyi.video.download.filedownload.task;

import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * manage file task when the task not limited
 *
 */
public class UnlimitedFileTaskManager<B extends DownloadItem> extends BaseFileTaskManager {
    @Override
    public boolean isCurrentEmpty() {
        return currentTasks.size() == 0;
    }

    @Override
    public boolean isCurrentFull() {
        // Never full, so startTask never has to displace a running bean.
        return false;
    }

    @Override
    public boolean isStopped() {
        return currentTasks != null && currentTasks.size() >= Integer.MAX_VALUE && isWorking;
    }
}
