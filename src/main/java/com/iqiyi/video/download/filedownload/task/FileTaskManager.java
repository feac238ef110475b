/*
 * Extends the download manager contract with the two scheduling hooks the file task managers add:
 * a priority comparator and a filter-based stop.
 */
package com.iqiyi.video.download.filedownload.task;

import com.iqiyi.video.download.task.TaskComparator;
import com.iqiyi.video.download.manager.DownloadManager;

import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * 任务规划管理接口
 */
public interface FileTaskManager<B extends DownloadItem> extends DownloadManager<B> {
    void setComparator(TaskComparator<B> comparatorable);

    boolean stopTasksByFilter(int filtreType);
}
