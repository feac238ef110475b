/*
 * Callbacks a TaskManager sends to listeners added with addListener: per-task events (added,
 * started, paused, finished, error, removed), list changes at an index, and queue-wide states such
 * as started, paused, resumed, empty, finished and auto-run changes.
 */
package com.iqiyi.video.download.control;

import java.util.List;

import org.velreren.video.module.download.exbean.DownloadItem;

public interface TaskListener<B extends DownloadItem> {
    void onRefresh();

    void onDestroyed();

    void onTaskFinished(B task);

    void onTaskError(B task);

    void onTasksChanged(List<B> tasks, int index);

    void onTasksInserted(List<B> tasks, int index);

    void onTaskPaused(B task);

    void onTaskStarted(B task);

    void onTaskAdded(B task);

    void onTaskRemoved(B task);

    void onTasksAdded(List<B> tasks);

    void onPaused();

    void onCancelled();

    void onEmpty();

    void onError();

    void onFinished();

    void onAutoRunChanged(boolean autoRun);

    void onResumed();

    void onStarted();
}
