/*
 * Validates a single download request and hands it to a background SingleFileDownloadRunnable
 * through ThreadUtils.execute, so start() returns without waiting for the transfer. A missing url
 * or save path is reported at once on the caller's thread as status 111 via onResult; all later
 * progress and results come from the runnable.
 */
package com.velreren.papaqi.http.download;

import com.velreren.papaqi.utils.FileLogger;

import org.velreren.basecore.thread.ThreadUtils;

/**
 * 单个文件下载controller，里面封装成了一个单线程的下载
 */
public class FileDownloadController {

    private SingleFileDownloadRunnable task;
    private DownloadStatusListener listener;
    private String url;
    private String savePath;
    private String md5;


    public FileDownloadController(String url, String savePath,
                                  String md5, DownloadStatusListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.md5 = md5;
        this.listener = listener;
    }

    /**
     * 开始
     */
    public void start() {
        // Only null is rejected here; empty strings and a missing md5 pass through and are caught
        // by the runnable's own checks.
        if (url == null || savePath == null) {
            notifyFailed(111, 0, 0);
            return;
        }
        task = new SingleFileDownloadRunnable(url, savePath, md5, listener);
        ThreadUtils.execute(task, "startDownload");
    }


    private void notifyFailed(int status, int totalCount, int currentCount) {
        FileLogger.log("VideoDownloadTask", "notifyFailed status = ", status, " total = ", totalCount, " current = ", currentCount);

        if (listener == null) {
            FileLogger.log("VideoDownloadTask", "notifyFailed mDownloadListener == null");
        } else {
            listener.onResult(status);
        }
    }

}
