/*
 * Caps currentTasks at four beans, so the base scheduler runs at most four downloads together, and
 * startTask displaces the last running one to start a fifth.
 */
package com.iqiyi.video.download.filedownload.task;

import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * manage file task with fix size work
 *
 */
public class CappedFileTaskManager<B extends DownloadItem> extends BaseFileTaskManager {
    @Override
    public boolean isCurrentEmpty() {
        return currentTasks.size() == 0;
    }

    @Override
    public boolean isCurrentFull() {
        return currentTasks.size() >= 4;
    }

    /**
     * True only while working with all four slots taken.
     */
    @Override
    public boolean isStopped() {
        return currentTasks != null && currentTasks.size() >= 4 && isWorking;
    }
}
