/*
 * Listener through which a download reports its lifecycle, receiving the affected download object
 * at start, during progress, on completion, on error and on abort.
 */
package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 下载状态监听
 *
 */
public interface DownloadStateListener {
    public void onStart(FileDownloadObject downloadObject);

    public void onDownloading(FileDownloadObject downloadObject);

    public void onComplete(FileDownloadObject downloadObject);

    public void onError(FileDownloadObject downloadObject);

    public void onAbort(FileDownloadObject downloadObject);
}
