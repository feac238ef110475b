/*
 * Callbacks through which a multi-file download task reports progress, per-file and overall
 * completion, errors, pause and stop, each keyed by the task id.
 */
package com.velreren.papaqi.http.download;

import java.util.List;

public interface VideoDownloadListener {

    public void onStopped(String taskId);

    public void onAllCompleted(String taskId, List<String> savePaths);

    public void onProgress(String taskId, int progress);

    public void onError(String taskId, int errorCode, int totalCount, int pos);

    public void onPaused(String taskId);

    public void onFileCompleted(String id, List<String> paths);
}
