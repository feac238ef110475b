/*
 * Looks up the executor that runs the task with a given id; DownloadManager receives one through
 * setTaskFinder.
 */
package com.iqiyi.video.download.finder;

import org.velreren.video.module.download.exbean.DownloadItem;

import com.iqiyi.video.download.task.BaseTaskExecutor;

public interface TaskFinder<B extends DownloadItem> {
    BaseTaskExecutor<B> findTask(String taskId);
}
