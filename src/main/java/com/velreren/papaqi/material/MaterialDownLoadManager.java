/*
 * Downloads one material's cover image and video to local paths and reports progress, completion
 * and errors to a Listener. Paths come from a MaterialParam. A video with a tvId is fetched as
 * DASH parts, whose URLs come from a two-step lookup and which are merged with SWTranscode;
 * otherwise a single MP4 is downloaded. Both downloads report back through the
 * VideoDownloadListener methods, keyed by task name, and separate status fields track cover and
 * video. Listener calls are mostly posted to the main looper, and dashFetchGeneration makes
 * lookups overtaken by pause or cancel drop their results.
 */
package com.velreren.papaqi.material;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.SWTranscode.SWTranscode;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.http.download.VideoDownloadController;
import com.velreren.papaqi.http.download.VideoDownloadListener;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.material.http.parser.DashMaterialFetcher;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videocapture.util.CameraUtils;

import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.ArrayList;
import java.util.List;

public class MaterialDownLoadManager implements VideoDownloadListener {
    /**
     * Shared by the cover and video status fields; only DOWNLOADING, PAUSED, CANCELED and
     * COMPLETED change what later calls do.
     */
    enum Status {
        INIT,
        DOWNLOADING,
        PAUSED,
        FAILED,
        CANCELED,
        COMPLETED
    }

    private VideoDownloadController video_Task;
    private String video_path;
    private VideoDownloadController cover_Task;
    private String cover_path;
    private String video_url;
    private String cover_url;
    private Listener listener;
    private Status videoStatus = Status.INIT;
    private Status coverStatus = Status.INIT;

    /**
     * One local path per DASH part, in URL order; stays null until a DASH lookup succeeds, and its
     * size also scales video progress.
     */
    private ArrayList<String> partPaths;
    private MaterialParam materialInfo;
    /**
     * Set from the third value returned by CameraUtils.getVideoParameters when a video passes
     * checkVideoValid.
     */
    private long videoDuration;
    /**
     * Bumped on pause and cancel so that a URL lookup still in flight does not start a download.
     */
    private int dashFetchGeneration;

    /**
     * Used to deliver Listener calls on the main thread, whatever thread the download or lookup
     * callback runs on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public MaterialDownLoadManager(Listener listener) {
        this.listener = listener;
        materialInfo = new MaterialParam();
    }

    /**
     * Takes the two strings as local file paths and marks each COMPLETED when its file already
     * exists or, for the video, passes checkVideoValid, which deletes an invalid file. tvId in
     * materialInfo is left as an earlier call set it.
     */
    public void setMaterialParams(long materialId, String video_url, String cover_url) {
        videoStatus = Status.INIT;
        coverStatus = Status.INIT;

        materialInfo.setMaterialId(materialId);
        this.cover_path = cover_url;
        this.video_path = video_url;

        if (FileUtils.fileExists(cover_path)) {
            coverStatus = Status.COMPLETED;
        }

        if (checkVideoValid(video_path)) {
            videoStatus = Status.COMPLETED;
        }
    }

    /**
     * Paths come from MaterialParam, so a positive materialId selects material paths even when
     * tvId is set; the URLs are kept for later downloads. A video file that fails checkVideoValid
     * is deleted.
     */
    public void setMaterialParamsWithTvId(long materialId, long tvId, String play_url, String image_url) {
        FileLogger.logCapture("MaterialDownLoadManager", "setMaterialDownloadParam materialId ", materialId, "tvId ", tvId, " videoUrl ", play_url, " coverUrl ", image_url);
        videoStatus = Status.INIT;
        coverStatus = Status.INIT;

        materialInfo.setMaterialId(materialId);
        materialInfo.setTvId(tvId);
        this.cover_url = image_url;
        this.cover_path = materialInfo.getCoverPath();
        this.video_path = materialInfo.getVideoPath();
        this.video_url = play_url;

        if (FileUtils.fileExists(cover_path)) {
            coverStatus = Status.COMPLETED;
        }

        if (checkVideoValid(this.video_path)) {
            videoStatus = Status.COMPLETED;
        }
    }

    public void downloadCover() {
        this.cover_path = materialInfo.getCoverPath();

        checkVideoValid(cover_path);
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadCover video url = " + video_url + " cover url = " + cover_url + " video path = " + video_path + " cover path" + cover_path);
        // The task key download_task_cover is how the listener callbacks tell cover events from
        // video ones.
        cover_Task = new VideoDownloadController("download_task_cover", cover_url, cover_path, this);
        coverStatus = Status.DOWNLOADING;
        cover_Task.start();
    }

    public void downloadVideo() {
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadVideo");

        this.video_path = materialInfo.getVideoPath();
        boolean flag = checkVideoValid(this.video_path);

        // A file already on disk that passes the check is reported at once without downloading.
        if (flag) {
            videoStatus = Status.COMPLETED;
            onVideoReady(video_path);
        } else {
            FileUtils.deleteFile(video_path);
            FileUtils.cleanMaterialCache();
            // Downloading starts only with more than 200 free as reported by getAvailableSpaceMb;
            // otherwise the user gets a toast and the listener an error.
            long freeSpace = FileUtils.getAvailableSpaceMb();
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "SD card free space = ", freeSpace);
            if (freeSpace > 200) {
                // A positive tvId selects the DASH path, which needs the URL lookup; otherwise
                // video_url is downloaded as one MP4.
                if (materialInfo.hasTvId()) {
                    startDashDownload();
                } else {
                    startMp4Download();
                }
            } else {
                ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_disk_no_free_space);
                notifyError(PPQApplication.getInstance().getString(R.string.ppq_disk_no_free_space));
            }
        }
    }

    /**
     * Used by resumeVideoTask; unlike downloadVideo it skips the existing-file check and cache
     * cleanup, and builds a new download task.
     */
    public void resumeDownloadVideo() {
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "resumeDownloadVideo");

        this.video_path = materialInfo.getVideoPath();

        //暂停后重新开始下载
        long freeSpace = FileUtils.getAvailableSpaceMb();
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "SD card free space = ", freeSpace);
        if (freeSpace > 200) {
            if (materialInfo.hasTvId()) {
                startDashDownload();
            }
            else {
                startMp4Download();
            }
        }
        else {
            ToastUtils.showShortToastById(PPQApplication.getInstance(), R.string.ppq_disk_no_free_space);
            notifyError(PPQApplication.getInstance().getString(R.string.ppq_disk_no_free_space));
        }
    }

    private void startMp4Download() {
        videoStatus = Status.DOWNLOADING;
        this.video_path = materialInfo.getVideoPath();
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadVideo video url = " + video_url + " cover url = " + cover_url + " video path = " + video_path + " cover path" + cover_path);
        // The key download_task_video_mp4 falls into the final else branch of onAllCompleted,
        // which validates the file without merging.
        video_Task = new VideoDownloadController("download_task_video_mp4", video_url, video_path, this);
        video_Task.start();
    }

    private void startDashDownload() {
        // The current time in milliseconds is sent as tm on the first lookup.
        fetchDashUrl(String.valueOf(System.currentTimeMillis()));
    }

    private void fetchDashUrl(String tm) {
        videoStatus = Status.DOWNLOADING;
        this.video_path = materialInfo.getVideoPath();
        // Captured so both nested callbacks can tell whether pause or cancel has bumped the
        // counter since this lookup began; if so, their results are dropped.
        final int generation = dashFetchGeneration;

        DashMaterialFetcher.fetchInfoUrls(materialInfo.getTvId(), tm,
                new ResponseCallback<ResponseEntity<List<String>>>() {
                    @Override
                    public void onResponse(ResponseEntity<List<String>> response) {
                        if (generation != dashFetchGeneration) {
                            return;
                        }
                        if (response.isSuccess() && null != response.getData()) {
                            DashMaterialFetcher.fetchDownloadUrls(response.getData(), new ResponseCallback<ResponseEntity<List<String>>>() {
                                @Override
                                public void onResponse(ResponseEntity<List<String>> response) {
                                    if (generation != dashFetchGeneration) {
                                        return;
                                    }
                                    List<String> downloadUrls = response.getData();
                                    if (downloadUrls == null || downloadUrls.size() == 0) {
                                        FileLogger.logMaterialDownload("MaterialDownLoadManager", "fetchDashMaterialDownLoadUrl size=0 ");
                                        // An empty URL list is reported through onError with code
                                        // 111 under the f4v key, so it takes the video failure
                                        // path and the listener receives "111".
                                        MaterialDownLoadManager.this.onError("download_task_video_f4v", 111, 0, 0);
                                    } else {
                                        // Part paths are rebuilt per lookup; for example, three
                                        // URLs give frame paths for indices 0, 1 and 2 of this
                                        // material.
                                        partPaths = new ArrayList<>();
                                        for (int i = 0; i < downloadUrls.size(); i++) {
                                            partPaths.add(FileUtils.getFrameFilePath(materialInfo.getMaterialId(), i));
                                        }

                                        FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadDashVideo video url = " + downloadUrls.get(0) + " cover url = " + cover_url + " video path = " + partPaths.get(0) + " cover path" + cover_path);
                                        // The controller gets the URL and path lists in matching
                                        // order and reports under download_task_video_f4v.
                                        video_Task = new VideoDownloadController("download_task_video_f4v", downloadUrls, partPaths, MaterialDownLoadManager.this);
                                        video_Task.start();
                                    }
                                }

                                @Override
                                public void onErrorResponse(NetworkFailure error) {
                                    FileLogger.logMaterialDownload("MaterialDownLoadManager", "fetchDashMaterialDownLoadUrl_onErrorResponse ", video_path);
                                    // Lookup failures use code 107, which reaches the listener as
                                    // "107".
                                    MaterialDownLoadManager.this.onError("download_task_video_f4v", 107, 0, 0);
                                }
                            });
                        } else {
                            // 失败状态码 A00020：用返回的 tm 重新请求
                            String code = response.getCode();
                            // On A00020 the lookup is repeated with the message as the new tm;
                            // each such answer triggers one more lookup under the same generation.
                            if (code.equals("A00020")) {
                                FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadDashVideo tm error retry with tm = ", response.getMessage());
                                fetchDashUrl(response.getMessage());
                            } else {
                                FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadDashVideo_onErrorResponse not success");
                                MaterialDownLoadManager.this.onError("download_task_video_f4v", 107, 0, 0);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(NetworkFailure error) {
                        FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadDashVideo_onErrorResponse ", error.toString());
                        MaterialDownLoadManager.this.onError("download_task_video_f4v", 107, 0, 0);
                    }
                });
    }

    /**
     * Validates with CameraUtils, then reads video parameters; an IllegalArgumentException there
     * also counts as invalid. Any path that fails is deleted, so calling this changes the disk,
     * and a passing file updates videoDuration.
     */
    private boolean checkVideoValid(String videoPath) {
        boolean flag = CameraUtils.isValidVideo(videoPath);

        FileLogger.logMaterialDownload("MaterialDownLoadManager", "checkMaterialVideoValid " + flag);

        if (flag) {
            try {
                int[] videoInfo = CameraUtils.getVideoParameters(video_path);
                FileLogger.logMaterialDownload("tag_capture", "MaterialDownLoadManager", "getVideoInfo ", videoPath, videoInfo);
                videoDuration = videoInfo[2];
            } catch (IllegalArgumentException e) {
                FileLogger.logMaterialDownload("tag_capture", "MaterialDownLoadManager", "getVideoInfo error ", videoPath, e.getCause());
                flag = false;
            }
        }

        if (!flag) {
            FileUtils.deleteFile(videoPath);
        }

        return flag;
    }

    /**
     * Acts only while DOWNLOADING. Bumping the generation drops a pending DASH lookup, and
     * clearing video_Task means resume builds a new task.
     */
    public void pauseVideoTask() {
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "pauseVideoTask " + videoStatus);

        if (videoStatus == Status.DOWNLOADING) {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "pauseVideoTask PAUSED ");
            videoStatus = Status.PAUSED;
            dashFetchGeneration++;
            if (video_Task != null) {
                video_Task.pause();
                video_Task = null;
            }
        }
    }

    /**
     * Acts only from PAUSED; resumeDownloadVideo then repeats the space check and restarts either
     * the DASH lookup or the MP4 task.
     */
    public void resumeVideoTask() {
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "resumeVideoTask " + videoStatus);

        if (videoStatus == Status.PAUSED) {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "resumeVideoTask DOWNLOADING ");
            videoStatus = Status.DOWNLOADING;
            resumeDownloadVideo();
        }
    }

    /**
     * Acts only while DOWNLOADING; CANCELED makes onAllCompleted ignore a later completion of the
     * video task. Unlike after a pause, video_Task is kept.
     */
    public void cancelVideoTask() {
        FileLogger.logMaterialDownload("MaterialDownLoadManager", "cancelVideoTask " + videoStatus);

        if (videoStatus == Status.DOWNLOADING) {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "cancelVideoTask DOWNLOADING ");
            videoStatus = Status.CANCELED;
            dashFetchGeneration++;
            if (video_Task != null) {
                video_Task.cancel();
            }
        }
    }

    public String getCoverPath() {
        return cover_path;
    }

    public String getVideoPath() {
        return video_path;
    }

    /**
     * Needs a non-empty path as well, since MaterialParam returns an empty string when neither id
     * is positive.
     */
    public boolean isVideoCompleted() {
        return videoStatus == Status.COMPLETED && !TextUtils.isEmpty(video_path);
    }

    public boolean isCoverCompleted() {
        return coverStatus == Status.COMPLETED && !TextUtils.isEmpty(cover_path);
    }

    public boolean isVideoDownloading() {
        return videoStatus == Status.DOWNLOADING;
    }

    public interface Listener {
        void onVideoProgress(int progress);

        void onError(String error);

        void onVideoCompleted();

        void onCoverCompleted();
    }

    /**
     * Status and listener are updated together on the main thread.
     */
    private void onVideoReady(final String videoPath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                videoStatus = Status.COMPLETED;
                if (listener != null) {
                    listener.onVideoCompleted();
                }
            }
        });
    }

    private void onCoverReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                coverStatus = Status.COMPLETED;
                if (listener != null) {
                    listener.onCoverCompleted();
                }
            }
        });
    }

    private void notifyError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    /**
     * Cover progress is only logged; video progress is scaled so the merge step keeps a share.
     */
    @Override
    public void onProgress(String taskKey, final int progress) {
        if (taskKey.equals("download_task_cover")) {
            AppLogger.logDebug("MaterialDownLoadManager", "download cover onDownloadUpdated " + taskKey + " progress = " + progress);
        } else {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "downloadVideo material download onDownloadUpdated " + taskKey + " progress = " + progress);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Two points per DASH part are held back for merging: with 5 parts percent
                        // is 10, so a task progress of 50 reports (100 - 10) * 50 / 100 = 45. With
                        // no parts the value passes through unchanged.
                        int percent = partPaths == null ? 0 : partPaths.size() * 2;// 设置转码进度比重扩大
                        listener.onVideoProgress((100 - percent) * progress / 100);
                    }
                }
            });
        }
    }

    @Override
    public void onPaused(String taskKey) {

    }

    @Override
    public void onFileCompleted(String taskKey, List<String> filePaths) {

    }

    /**
     * A CANCELED status skips reporting and, for DASH, merging.
     */
    @Override
    public void onAllCompleted(String taskKey, List<String> filePaths) {
        if (taskKey.equals("download_task_cover")) {
            if (coverStatus != Status.CANCELED) {
                onCoverReady();
            }
        } else if (taskKey.equals("download_task_video_f4v")) {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "download f4v Video material download onDownloadCompleted");
            if (videoStatus != Status.CANCELED) {
                // 开始对分片合并
                transcodeParts(partPaths, video_path);
                if (checkVideoValid(video_path)) {
                    onVideoReady(video_path);
                } else {
                    FileLogger.logMaterialDownload("MaterialDownLoadManager", "download f4v Video material download file error");
                    notifyError("file error");
                }
            }
        } else {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "download mp4 Video material download onDownloadCompleted");
            if (videoStatus != Status.CANCELED) {
                // 对MP4视频分片只有一个
                if (checkVideoValid(video_path)) {
                    onVideoReady(video_path);
                } else {
                    FileLogger.logMaterialDownload("MaterialDownLoadManager", "download mp4 Video material download file error");
                    notifyError("file error");
                }
            }
        }
    }

    /**
     * Stopping a video task marks it CANCELED and deletes any DASH parts; neither branch notifies
     * the listener.
     */
    @Override
    public void onStopped(String taskKey) {
        if (taskKey.equals("download_task_cover")) {
            FileUtils.deleteFile(cover_path);
        } else {
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "onCancelDownload ", video_path);
            videoStatus = Status.CANCELED;
            // 删除视频分片
            if (null != partPaths) {
                for (String deletePath : partPaths) {
                    FileUtils.deleteFile(deletePath);
                }
            }
        }
    }

    /**
     * Cover errors only mark FAILED and delete the file. Video errors also delete the parts and
     * pass the error code, as a string, to the listener.
     */
    @Override
    public void onError(String taskKey, int errorCode, int detailCode, int duration) {
        if (taskKey.equals("download_task_cover")) {
            coverStatus = Status.FAILED;
            FileUtils.deleteFile(cover_path);
        } else {
            videoStatus = Status.FAILED;
            // 删除视频分片
            if (null != partPaths && partPaths.size() > 0) {
                for (String deletePath : partPaths) {
                    FileUtils.deleteFile(deletePath);
                }
            }
            notifyError(String.valueOf(errorCode));
        }
    }

    /**
     * With no parts, only a log line is written. Otherwise the parts are merged into transcodePath
     * and deleted, and progress 100 goes to the listener directly on the calling thread rather
     * than through mainHandler.
     */
    private void transcodeParts(ArrayList<String> partPaths, String transcodePath) {
        if (partPaths.size() < 1)
            FileLogger.logMaterialDownload("MaterialDownLoadManager", "swTrancode partPaths.size() < 1");
        else {
            SWTranscode.swTrancode(partPaths, partPaths.size(), transcodePath);
            // 删除视频分片
            for (String deletePath : partPaths) {
                FileUtils.deleteFile(deletePath);
            }
            // 视频分片合并完，进度恢复到100%
            if (null != listener)
                listener.onVideoProgress(100);
        }
    }
}
