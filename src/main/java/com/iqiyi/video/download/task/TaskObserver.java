/*
 * Receives each transition BaseTaskExecutor completes: start, pause, resume, finish, an error end
 * with its code and fatal flag, and progress.
 */
package com.iqiyi.video.download.task;

import org.velreren.video.module.download.exbean.DownloadItem;

public interface TaskObserver<T extends DownloadItem> {

    void onStart(T task);

    void onEnd(T task, String error, boolean isCritical);

    void onProgress(T task, long progress);

    void onPause(T task);

    void onResume(T task);

    void onFinish(T task);
}
