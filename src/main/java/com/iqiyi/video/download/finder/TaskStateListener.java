/*
 * Receives progress with speed, error codes, and pause, resume, add and finish events for single
 * tasks, plus queue-wide pause, resume and start signals; DownloadManager takes one through
 * setListener.
 */
package com.iqiyi.video.download.finder;

import org.velreren.video.module.download.exbean.DownloadItem;

public interface TaskStateListener<T extends DownloadItem> {
    void onProgress(T task, long speed);

    void onError(T task, String errorCode);

    void onPause();

    void onTaskPaused(T task);

    void onResume();

    void onTaskResumed(T task);

    void onStart();

    void onTaskAdded(T task);

    void onTaskFinished(T task);
}
