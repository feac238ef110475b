/*
 * Downloads one feed video at a time to a local file for sharing and reports its progress over
 * DataEventBus under the event name "ppq_download_feed_video". A caller sets the target with
 * setVideoFeed, or restores it from prefs with restoreSavedFeed or hasPendingTask, and then calls
 * startDownload or resumeTask. Both check the network, then either reuse a valid existing file or
 * check free space and start a VideoDownloadController with this object as its listener. The
 * controller callbacks and the download methods share the url, feed id, path and state fields of
 * the single instance. Posted data is 0 at start, the controller's progress values while running,
 * 101 on completion and -1 on failure.
 */
package com.velreren.papaqi.share;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.download.VideoDownloadController;
import com.velreren.papaqi.http.download.VideoDownloadListener;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videocapture.util.CameraUtils;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

import java.io.File;
import java.util.List;

/**
 * <pre>
 *    desc   :分享下载功能
 * </pre>
 */
public class FeedDownloadManager implements VideoDownloadListener {

    /**
     * Holder class: the JVM initializes INSTANCE once, on the first call to getInstance, so no
     * locking is written here.
     */
    private static class SingletonHolder {
        private static final FeedDownloadManager INSTANCE = new FeedDownloadManager();
    }

    /**
     * Target url and feed id, set by setVideoFeed or restoreSavedFeed and reset to an empty string
     * and 0 by clearSavedFeed.
     */
    private String videoUrl;
    private long feedId;
    /**
     * Local file for feedId, computed in downloadVideo; the callbacks below validate, delete or
     * media-scan this path.
     */
    private String videoPath;
    /**
     * The running controller, kept so that the next downloadVideo call can cancel it before
     * starting another.
     */
    private VideoDownloadController downloadTask;

    enum DownloadState {
        INIT, DOWNLOADING, PAUSED, FAILED, CANCELED, COMPLETED
    }

    /**
     * Written by downloadVideo, startDownloadTask and the callbacks, and read by hasPendingTask
     * and onAllCompleted.
     */
    private DownloadState state = DownloadState.INIT;

    private FeedDownloadManager() {
    }

    public static FeedDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 需要下载视频的url
     *
     * @param videoUrl 视频的播放url
     */
    public FeedDownloadManager setVideoFeed(String videoUrl, long feedId) {
        this.videoUrl = videoUrl;
        this.feedId = feedId;
        // Returns this so startDownload can be chained; nothing is written to prefs here.
        return this;
    }

    /**
     * 获取本地保存的待下载的视频Feed的url和id，下载完成后清除
     */
    public boolean restoreSavedFeed() {
        boolean restored = false;
        // Both keys must exist; if either is missing, the fields keep their current values and
        // false is returned.
        if (AppPrefs.hasPref(PPQApplication.getInstance(), "dowload_video_feed_url")
                && AppPrefs.hasPref(PPQApplication.getInstance(), "dowload_video_feed_id")) {
            feedId = AppPrefs.getDownloadVideoFeedId(PPQApplication.getInstance());
            videoUrl = AppPrefs.getDownloadVideoFeedUrl(PPQApplication.getInstance());
            restored = true;
        }
        return restored;
    }

    public void clearSavedFeed() {
        // Memory and prefs are reset together, so a later hasPendingTask finds nothing to resume.
        feedId = 0L;
        videoUrl = "";
        AppPrefs.removePref(PPQApplication.getInstance(), "dowload_video_feed_id");
        AppPrefs.removePref(PPQApplication.getInstance(), "dowload_video_feed_url");
    }

    /**
     * 检查网络后下载视频
     */
    public void startDownload() {
        checkNetworkAndDownload();
    }

    /**
     * A saved feed stays in the prefs until its download completes (or is closed), so one that is
     * not downloading now is pending; it is restored as the target for resumeTask.
     */
    public boolean hasPendingTask() {
        // Short-circuit: while DOWNLOADING the prefs are not read, so the target fields of the
        // running transfer are not overwritten.
        return state != DownloadState.DOWNLOADING && restoreSavedFeed();
    }

    public void resumeTask() {
        checkNetworkAndDownload();
    }

    // 没有网络时给出toast提示
    private void checkNetworkAndDownload() {
        // A network type of -1 is treated as no connection; then only a toast is shown and no
        // event is posted.
        if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == -1) {
            ToastUtils.showToastById(PPQApplication.getInstance(), R.string.ppq_comment_report_network_problem, Toast.LENGTH_SHORT);
        } else {
            downloadVideo();
        }
    }

    private void downloadVideo() {

        // Cancels any earlier controller before startDownloadTask may replace it.
        if (downloadTask != null) {
            downloadTask.cancel();
        }

        FileLogger.logFeedDownload("FeedDownLoadManager", "downloadVideo");

        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("download_feed_start").setFeedId(String.valueOf(feedId)).report();
        // The path depends only on feedId, so a file already finished for the same feed is found
        // again here.
        videoPath = FileUtils.getFeedVideoPath(feedId);
        final boolean isValidVideo = isVideoValid(videoPath);
        // An already valid file counts as completed without any network transfer.
        if (isValidVideo) {
            state = DownloadState.COMPLETED;
            onVideoDownloadCompleted(videoPath);
        } else {
            FileUtils.deleteFile(videoPath);

            // 判断磁盘空间是否足够
            long diskFreeSpace = FileUtils.getAvailableSpaceMb();

            FileLogger.logFeedDownload("FeedDownLoadManager", "SD card free space = ", diskFreeSpace);
            // Needs more than 200 from getAvailableSpaceMb; for example, exactly 200 fails, shows
            // a toast and posts -1.
            if (diskFreeSpace > 200) {
                startDownloadTask();
            } else {
                ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_disk_no_free_space);
                onVideoDownloadFailed(PPQApplication.getInstance().getString(R.string.ppq_disk_no_free_space));
            }
        }
    }

    private void startDownloadTask() {
        // Set before start, so hasPendingTask stops restoring from prefs while the transfer runs.
        state = DownloadState.DOWNLOADING;
        String key = "download_task_feed_video";

        FileLogger.logFeedDownload("FeedDownLoadManager", "downloadVideo video url = " + videoUrl + " video path = " + videoPath);
        // This object is the listener, so progress and end callbacks come back to the methods
        // below.
        downloadTask = new VideoDownloadController(key, videoUrl, videoPath, this);
        downloadTask.start();
        AppLogger.logDebug("FeedDownLoadManager", "downloadMp4Video start ");

        // 推送下载开始
        DataReactEvent event = new DataReactEvent("ppq_download_feed_video");
        // 0 marks the start for subscribers of the shared event name.
        event.setData(0);
        DataEventBus.post(event);
    }

    private boolean isVideoValid(String videoPath) {
        boolean isValidVideo = CameraUtils.isValidVideo(videoPath);
        FileLogger.logFeedDownload("FeedDownLoadManager", "checkFeedVideoValid " + isValidVideo);

        // Invalid files are deleted here, so callers never keep a broken file at the path.
        if (!isValidVideo) {
            FileUtils.deleteFile(videoPath);
        }

        return isValidVideo;
    }

    private void onVideoDownloadCompleted(String path) {
        AppLogger.logDebug("FeedDownLoadManager", "onVideoDownloadCompleted = ", path);

        // Reported before clearSavedFeed, because clearSavedFeed resets feedId to 0.
        new PingbackV5Sender().setBusiness("act").setType("20").setRseat("download_feed_finish").setFeedId(String.valueOf(feedId)).report();

        clearSavedFeed();

        // 推送下载结束
        DataReactEvent event = new DataReactEvent("ppq_download_feed_video");
        // 101 is the completion value on the same event name used for progress, start and failure.
        event.setData(101);
        DataEventBus.post(event);

        // 通知系统更新媒体库
        scanMediaFile();

    }

    // 通知系统更新媒体库
    private void scanMediaFile() {
        // clearSavedFeed does not reset videoPath, so this still names the finished file; the
        // broadcast asks the system media scanner to index it.
        Uri videoUri = Uri.fromFile(new File(videoPath));
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(videoUri);
        PPQApplication.getInstance().sendBroadcast(scanIntent);
    }

    private void onVideoDownloadFailed(String msg) {
        AppLogger.logDebug("FeedDownLoadManager", "onVideoDownloadFailed = ", msg);
        // 推送下载结束
        DataReactEvent event = new DataReactEvent("ppq_download_feed_video");
        // -1 is posted for every failure; msg only goes to the log.
        event.setData(-1);
        DataEventBus.post(event);
    }

    @Override
    public void onProgress(String key, int progress) {
        FileLogger.logFeedDownload("FeedDownLoadManager", "downloadVideo feed download onDownloadUpdated " + key + " progress = " + progress);

        AppLogger.logDebug("FeedDownLoadManager", "onDownloadUpdated = ", progress);

        // 推送下载进度
        DataReactEvent event = new DataReactEvent("ppq_download_feed_video");
        // The controller's progress value is passed through unchanged.
        event.setData(progress);
        DataEventBus.post(event);
    }

    @Override
    public void onPaused(String key) {

    }

    @Override
    public void onAllCompleted(String key, List<String> result) {
        FileLogger.logFeedDownload("FeedDownLoadManager", "download mp4 Video feed download onDownloadCompleted");
        // A run that onStopped marked CANCELED posts neither completion nor failure.
        if (state != DownloadState.CANCELED) {
            // The file is checked again before success is reported; a broken file becomes FAILED
            // with the message file error.
            boolean isValidVideo = isVideoValid(videoPath);
            if (isValidVideo) {
                state = DownloadState.COMPLETED;
                onVideoDownloadCompleted(videoPath);
            } else {
                state = DownloadState.FAILED;
                FileLogger.logFeedDownload("FeedDownLoadManager", "download mp4 Video feed download file error");
                onVideoDownloadFailed("file error");
            }
        }
    }

    @Override
    public void onError(String key, int errorType, int errorCode, int errorSubcode) {
        // The partial file is removed, and the error type becomes the log message.
        state = DownloadState.FAILED;
        FileUtils.deleteFile(videoPath);
        onVideoDownloadFailed(String.valueOf(errorType));
    }

    @Override
    public void onStopped(String key) {
        FileLogger.logFeedDownload("FeedDownLoadManager", "onCancelDownload ", videoPath);
        // Marks CANCELED so a later onAllCompleted for this run does nothing, and removes the
        // partial file.
        state = DownloadState.CANCELED;
        FileUtils.deleteFile(videoPath);
    }

    @Override
    public void onFileCompleted(String key, List<String> data) {

    }
}
