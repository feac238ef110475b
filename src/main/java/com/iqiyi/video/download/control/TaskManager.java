/*
 * Control surface for a download queue: limits on parallel tasks and retries, auto-run, start,
 * pause and delete by id, bulk add and remove, the task list, running and idle queries, and
 * listener registration.
 */
package com.iqiyi.video.download.control;

import java.util.List;

import org.velreren.video.module.download.exbean.DownloadItem;

public interface TaskManager<B extends DownloadItem> {

    void setMaxParallel(int maxParallel);

    void setRetryLimit(int retryLimit);

    void setAutoRun(boolean autoRun);

    boolean startTask(String id);

    boolean pauseTask(String id);

    void startAll();

    void pauseAll();

    boolean deleteTask(String id);

    boolean addTasks(List<B> tasks);

    boolean removeTasks(List<String> ids);

    List<B> getTasks();

    boolean isRunning();

    boolean isIdle();

    void addListener(TaskListener<B> listener);
}
