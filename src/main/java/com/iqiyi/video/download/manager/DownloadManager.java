/*
 * Scheduler interface over ParallelTaskBean entries. A TaskFinder resolves task ids to executors,
 * and a TaskStateListener receives state events. Callers add beans, start or pause by id, pause
 * everything, remove by id, and query whether tasks exist and whether the manager is started,
 * stopped or completed.
 */
package com.iqiyi.video.download.manager;

import java.util.List;

import org.velreren.video.module.download.exbean.DownloadItem;

import com.iqiyi.video.download.finder.TaskFinder;
import com.iqiyi.video.download.finder.TaskStateListener;
import com.iqiyi.video.download.task.ParallelTaskBean;

public interface DownloadManager<B extends DownloadItem> {

    void setTaskFinder(TaskFinder<B> taskFinder);

    void setListener(TaskStateListener<B> listener);

    void addTaskBeans(List<ParallelTaskBean<B>> tasks);

    void setAutoRun(boolean autoRun);

    boolean isStarted();

    boolean startTask(String taskId);

    void removeTasks(List<String> ids);

    boolean hasTasks();

    boolean pauseTask(String id);

    void pauseAll();

    boolean isCompleted();

    boolean isStopped();

    ParallelTaskBean<B> getCurrentTask();
}
