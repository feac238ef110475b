/*
 * Checks a batch of download URLs and their target paths, then runs them as one VideoDownloadTask
 * on a ThreadUtils thread, tagged with a caller-supplied key. Invalid input is reported
 * synchronously through onError instead of starting anything. The controller keeps the task
 * reference so cancel() and pause() can reach the running task; before start() they only log.
 */
package com.velreren.papaqi.http.download;

import com.velreren.papaqi.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.thread.ThreadUtils;

public class VideoDownloadController {

    private String key;
    private List<String> urlList;
    private List<String> resultPathList;
    private VideoDownloadTask task;
    private VideoDownloadListener listener;


    public VideoDownloadController(String key, List<String> urlList, List<String> resultPathList, VideoDownloadListener listener) {
        this.key = key;
        this.urlList = urlList;
        this.resultPathList = resultPathList;
        this.listener = listener;
    }

    /**
     * Wraps one url and path into single-element lists so start() validates them the same way as a
     * batch.
     */
    public VideoDownloadController(String key, String url, String resultPath, VideoDownloadListener listener) {
        this.key = key;
        this.urlList = new ArrayList<>();
        urlList.add(url);

        this.resultPathList = new ArrayList<>();
        resultPathList.add(resultPath);

        this.listener = listener;
    }

    /**
     * 开始
     */
    public void start() {
        if (urlList == null || resultPathList == null) {
            // A failure is reported through onError with status 111 and zero counts,
            // synchronously on the caller's thread.
            notifyFailed(key, 111, 0, 0);
            return;
        }
        // URLs and paths pair by index, so both lists must be non-empty and the same size; for
        // example two URLs with one path fail with 111.
        if (urlList.size() == 0 || resultPathList.size() == 0 || urlList.size() != resultPathList.size()) {
            notifyFailed(key, 111, 0, 0);
            return;
        }
        //开启服务
        task = new VideoDownloadTask(key, urlList, resultPathList, listener);
        ThreadUtils.execute(task, "VideoDownloadTask");
    }


    private void notifyFailed(String key, int status, int totalCount, int currentCount) {
        FileLogger.logMaterialDownload("VideoDownloadTask", "notifyFailed key = ", key, " status = ", status,
                " total = ", totalCount, " current = ", currentCount);

        if (listener == null) {
            FileLogger.logMaterialDownload("VideoDownloadTask", "notifyFailed mDownloadListener == null");
        } else {
            listener.onError(key, status, totalCount, currentCount);
        }
    }

    public void cancel() {
        // The reference is cleared after stopping, so a second cancel or a later pause does
        // nothing unless start() runs again.
        if (task != null) {
            task.stop();
            task = null;
        }
        FileLogger.logMaterialDownload("VideoDownloadTask", "cancelTask", listener);
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Unlike cancel, the task reference is kept after pausing.
        if (task != null) {
            task.pause();
        }
        FileLogger.logMaterialDownload("VideoDownloadTask", "pausedTask", listener);
    }
}
