/*
 * Runs a background queue that turns submitted films into published feeds and, in parallel,
 * uploads and publishes any material attached to them. Tasks live in a shared static list:
 * runNextTask moves the first task whose isRecordingWithMic() is false to index 0 and starts two
 * worker runnables on it. One runnable steps the film through compose, upload and feed publish;
 * the other steps the material through cover upload, video upload and material publish. Each async
 * step ends in a callback that advances a status, clears its busy flag and calls runNextTask
 * again, so the loop keeps going until no eligible task remains or handlePublishFailed stops it.
 * Results go out as DataEventBus events, and published feeds are kept in a second list and in
 * local storage.
 */
package com.velreren.papaqi.feedpublish;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.compose.log.ComposeLogger;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.sdk.upload.UploadManager;
import com.iqiyi.sdk.upload.callback.UploadCallback;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;
import com.iqiyi.sdk.upload.util.UploadConstants;
import com.iqiyi.video.mediaplayer.IOutputFinishListener;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.http.api.AuthApi;
import com.velreren.papaqi.http.api.FilmShareApi;
import com.velreren.papaqi.http.api.PublishApi;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.FeedExtraEntity;
import com.velreren.papaqi.http.entity.HashTag;
import com.velreren.papaqi.http.entity.MaterialRes;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.UploadAccessTokenEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.StringUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.videoeditor.MvModelBuilder;
import com.velreren.papaqi.videoeditor.VideoComposeManager;
import com.velreren.papaqi.videoeditor.VideoSectionManager;
import com.velreren.papaqi.videoeditor.entity.FilmEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.velreren.basecore.thread.ThreadUtils;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

/**
 * All state and every member is static, so the class works as one process-wide queue and no
 * instance is created here.
 */
public class VideoFeedPublishManager {


    /**
     * Selects the file path, token request and result handling in uploadFile. Only COMPOSED_VIDEO
     * counts as a feed step for the busy flags and for handlePublishFailed; the other two values
     * are material steps.
     */
    public enum UploadType {
        COMPOSED_VIDEO,
        MATERIAL_VIDEO,
        MATERIAL_COVER
    }

    // 流程逻辑，读写要加锁
    private static List<FilmTaskEntity> tasks = new ArrayList<>();
    // 正在流程中的feed，读写要加锁
    private static List<FeedDetailEntity> feeds = new ArrayList<>();
    /**
     * True while a run loop is active. startWork returns early while it is set, so only one loop
     * is started at a time. It is cleared when no runnable task is left, or when a task fails.
     */
    private static volatile boolean started = false;
    /**
     * Set by startCompose and cleared by the compose-finish listener or by handlePublishFailed on
     * a feed failure; isComposing exposes it to callers.
     */
    private static volatile boolean composing = false;
    /**
     * Busy flag for the material pipeline. While it is true, the material runnable in runNextTask
     * returns at once, so at most one cover upload, video upload or material publish is in flight.
     */
    private static volatile boolean materialUploading = false;
    /**
     * Busy flag for the feed pipeline, used the same way for compose, composed-video upload and
     * feed publish. Each step must clear it on success or failure, otherwise no later feed step
     * can start.
     */
    private static volatile boolean feedPublishing = false;
    /**
     * Holds the result of findNextTaskIndex, which is only ever 0 or -1.
     */
    private static volatile int currentIndex = -1;
    /**
     * One shared listener instance is handed to VideoComposeManager for every compose.
     */
    private static ComposeFinishListener outputListener = new ComposeFinishListener();

    /**
     * Finishes the compose step. It treats the task at index 0 as the composed one, which holds
     * because findNextTaskIndex moves the chosen task to the front before work starts.
     */
    private static class ComposeFinishListener implements IOutputFinishListener {

        @Override
        public void OnOutputFinish() {
            AppLogger.logDebug("VideoFeedPublishManager", "compose finish");
            StringBuffer log = new StringBuffer("compose finisded ");
            // Turns compose logging off again; startCompose turned it on with a per-film log path.
            ComposeLogger.configure(null, false);
            composing = false;
            synchronized (tasks) {
                // With an empty list nothing is marked, and the loop is not resumed from this
                // callback.
                if (!tasks.isEmpty()) {
                    FilmTaskEntity task = tasks.get(0);
                    // The COMPOSED status routes the task to the composed-video upload the next
                    // time the feed runnable runs.
                    task.setFilmStatus(FilmEntity.FilmStatus.COMPOSED);
                    log.append(" task filmid is " + task.getFilmId());
                    // The thumbnail is cut from the composed film, and its cache path becomes the
                    // cover that postFeed later uses as the feed thumbnail and first frame.
                    MvModelBuilder.saveVideoThumbnail(task.getFilmPath(), VideoSectionManager.getThumbnailCachePath(task.getFilmId()));
                    task.setFilmCoverPath(VideoSectionManager.getThumbnailCachePath(task.getFilmId()));
                    task.removeFromCache();
                    // The feed flag must be cleared before runNextTask; otherwise the feed
                    // runnable would find it set and return without starting the upload.
                    feedPublishing = false;
                    runNextTask();
                }
            }
            FileLogger.logCapture(log.toString());
        }
    }

    /**
     * Counts tasks for which isRecordingWithMic() returns true. These are exactly the tasks
     * findNextTaskIndex skips and countUnfinished leaves out, so under the lock the two counts add
     * up to the list size.
     */
    public static int countFailedTasks() {
        int count = 0;
        synchronized (tasks) {
            for (FilmTaskEntity task : tasks) {
                if (task.isRecordingWithMic()) {
                    count++;
                }
            }
            return count;
        }
    }

    public static boolean isComposing() {
        return composing;
    }

    public static int getFeedCount() {
        return feeds.size();
    }

    /**
     * Returns a read-only snapshot copy, so callers can iterate it while worker threads change the
     * live list.
     */
    public static List<FilmTaskEntity> getTasks() {
        ArrayList<FilmTaskEntity> result = new ArrayList<>();
        result.addAll(tasks);
        return Collections.unmodifiableList(result);
    }

    /**
     * Entry point for a new film. The task is marked SUBMITTED and stamped with the current time
     * in milliseconds as a string; retryTask later compares that stamp to decide where a retried
     * task goes.
     */
    public static void addTask(FilmTaskEntity task) {
        synchronized (tasks) {
            task.setFilmStatus(FilmEntity.FilmStatus.SUBMITTED);
            task.setImgFilePath(String.valueOf(System.currentTimeMillis()));
            if (task.getMaterialId() == -99L) {
                // material has been uploaded already
                task.getFilm().setMaterialUploadStatus(FilmEntity.MaterialUploadStatus.VIDEO_UPLOADED);
            }
            tasks.add(task);
            task.removeFromCache();
            notifyTaskAdded(task.getFilmId());
            // startWork runs while the tasks lock is held, and takeNextTask locks the same list
            // again; this works because Java monitors are reentrant. If a loop is already active,
            // the new task is picked up when the current step calls runNextTask.
            startWork();
        }
    }

    /**
     * Rebuilds state for the logged-in user: cached submitted films become tasks again, and stored
     * feeds are reloaded, dropping those older than 24 hours. Nothing happens when no user is
     * logged in or the user id is empty. The run loop is not started here.
     */
    public static void loadTasks() {
        AppLogger.logDebug("VideoFeedPublishManager", "loadTasks ... ");
        if (LoginManager.isLoggedIn()) {
            String uid = LoginManager.getUserId();
            if (!TextUtils.isEmpty(uid)) {
                // recover mv tasks
                List<FilmEntity> cachedFilms = EditorEngines.captureEngine.getSubmittedFilmsByUid(uid);
                synchronized (tasks) {
                    for (FilmEntity film : cachedFilms) {
                        FilmTaskEntity task = new FilmTaskEntity();
                        task.setFilm(film);
                        task.setFilmPath(film.getFilmPath());
                        // Recovered tasks start with both flags set, the same flags
                        // handlePublishFailed sets on a failed task; resetTasks or retryTask
                        // clears them.
                        task.setMicEnabled(true);
                        task.setHeadsetEnabled(true);
                        task.setImgFilePath(String.valueOf(System.currentTimeMillis()));
                        tasks.add(task);
                    }
                }
                // clear outdated feeds
                List<FeedDetailEntity> cachedFeeds = EditorEngines.filterEngine.getFeedsByUid(Long.valueOf(uid));
                synchronized (feeds) {
                    for (FeedDetailEntity feed : cachedFeeds) {
                        String submittedAt = feed.getSubmittedTime();
                        // In release builds a feed with no submit time is stamped with now and
                        // saved, so it stays listed for the next 24 hours instead of being
                        // dropped; debug builds skip this stamping.
                        if (!AppLogger.isDebugBuild() && submittedAt == null) {
                            submittedAt = String.valueOf(System.currentTimeMillis());
                            feed.setSubmittedTime(submittedAt);
                            EditorEngines.filterEngine.saveFeed(feed, false);
                        }
                        if (isOutdated(submittedAt)) {
                            EditorEngines.filterEngine.deleteFeed(feed.getFeedId(), false);
                        } else {
                            feeds.add(feed);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares a millisecond timestamp string against the current time. For example, a feed
     * submitted 90,000,000 ms ago exceeds the 86,400,000 ms window and is outdated. One submitted
     * exactly 86,400,000 ms ago is not, because the test is strictly greater.
     */
    private static boolean isOutdated(String submittedAt) {
        AppLogger.logDebug("VideoFeedPublishManager", "check outdate time = " + submittedAt);
        long outdateMills = 24 * 60 * 60 * 1000; // 24 hours
        long delta = System.currentTimeMillis() - Long.valueOf(submittedAt);
        return delta > outdateMills;
    }

    /**
     * Drops all in-memory tasks and feeds and resets the two pipeline busy flags, leaving started
     * and composing as they are. It also deletes draft local films through the capture engine.
     */
    public static void clearTasks() {
        AppLogger.logDebug("VideoFeedPublishManager", "clearTasks ... ");
        feedPublishing = false;
        materialUploading = false;
        tasks.clear();
        feeds.clear();
        EditorEngines.captureEngine.deleteDraftLocalFilms();
    }

    /**
     * Clears on every task the two flags that handlePublishFailed sets. It then posts an add-task
     * event with a null film id and the current unfinished count, and restarts the loop.
     */
    public static void resetTasks() {
        synchronized (tasks) {
            for (FilmTaskEntity task : tasks) {
                task.setMicEnabled(false);
                task.setHeadsetEnabled(false);
            }
        }
        notifyTaskAdded(null);
        startWork();
    }

    /**
     * Retries one failed task on a worker thread. The task gets a fresh stamp and has both flags
     * cleared, and it is swapped into the earliest position j whose task has isRecordingWithMic()
     * true and a stamp no later than its own. For [A failed, B, C failed], retrying C gives [C, B,
     * A]. Because the fresh stamp is the newest, j is the first failed task, at worst i itself.
     */
    public static void retryTask(final String filmId) {
        // if there has several items, only the first retry is valid
        AppLogger.logDebug("VideoFeedPublishManager", "retry task " + filmId);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (tasks) {
                    boolean resetted = false;
                    if (tasks.isEmpty() || TextUtils.isEmpty(filmId)) {
                        return;
                    }
                    for (int i = 0; i < tasks.size(); i++) {
                        // Only a task that currently reports isRecordingWithMic() true is retried;
                        // a task with this id that is running or waiting is left alone.
                        if (filmId.equals(tasks.get(i).getFilmId()) && tasks.get(i).isRecordingWithMic()) {
                            for (int j = 0; j < tasks.size(); j++) {
                                // The stamp is rewritten on each pass, always with the current
                                // time. The comparison is on decimal strings, which orders them
                                // like the numbers while both have the same digit count.
                                tasks.get(i).setImgFilePath(String.valueOf(System.currentTimeMillis()));
                                if (tasks.get(j).isRecordingWithMic() && tasks.get(j).getImgFilePath().compareTo(tasks.get(i).getImgFilePath()) <= 0) {
                                    tasks.get(i).setMicEnabled(false);
                                    tasks.get(i).setHeadsetEnabled(false);
                                    tasks.get(i).removeFromCache();
                                    Collections.swap(tasks, i, j);
                                    resetted = true;
                                    break;
                                }
                            }
                            notifyTaskAdded(filmId);
                            if (resetted) {
                                break;
                            }
                        }
                    }
                    // The loop is restarted even when nothing matched; startWork returns at once
                    // if a loop is already active.
                    startWork();
                }
            }
        });
    }

    /**
     * Removes only the first task with this id; an empty id or an empty list is a no-op.
     */
    public static void removeTask(String filmId) {
        synchronized (tasks) {
            if (tasks.isEmpty() || TextUtils.isEmpty(filmId)) {
                return;
            }
            for (int i = 0; i < tasks.size(); i++) {
                if (filmId.equals(tasks.get(i).getFilmId())) {
                    tasks.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Each feed id is converted with String.valueOf before the comparison, so the argument must be
     * in that decimal form. Only the first match is removed.
     */
    public static void removeFeed(String feedId) {
        synchronized (feeds) {
            if (TextUtils.isEmpty(feedId) || feeds.isEmpty()) {
                return;
            }
            for (int i = 0; i < feeds.size(); i++) {
                if (feedId.equals(String.valueOf(feeds.get(i).getFeedId()))) {
                    feeds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Starts the run loop unless started is already set. After that, the loop keeps itself going
     * through the runNextTask call made by each completed step.
     */
    public static void startWork() {
        AppLogger.logDebug("VideoFeedPublishManager", "startWork ... ");
        if (started) {
            AppLogger.logDebug("VideoFeedPublishManager", "already started ... ");
            FileLogger.logCapture("VideoFeedPublishManager", " startWork() is Processing , return!");
            return;
        }
        started = true;
        runNextTask();
    }

    /**
     * Picks the task to work on. When none is eligible, it ends the loop by clearing started and
     * returns null, and runNextTask then starts no worker.
     */
    private static FilmTaskEntity takeNextTask() {
        synchronized (tasks) {
            currentIndex = findNextTaskIndex();
            if (currentIndex < 0 || tasks.isEmpty()) {
                AppLogger.logDebug("VideoFeedPublishManager", "no task to do !");
                FileLogger.logCapture("VideoFeedPublishManager", " start() no task , return!");
                started = false;
                return null;
            }
            return tasks.get(currentIndex);
        }
    }

    /**
     * Moves the first task whose isRecordingWithMic() is false to the front and returns 0, so
     * later callbacks find the current task at index 0. For example, [A skipped, B, C] becomes [B,
     * A, C]. Returns -1 when no task is eligible, including when the list is empty.
     */
    private static int findNextTaskIndex() {
        synchronized (tasks) {
            if (!tasks.isEmpty()) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).isRecordingWithMic()) {
                        FilmTaskEntity selectedTask = tasks.get(i);
                        tasks.remove(i);
                        tasks.add(0, selectedTask);
                        return 0;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * A material task stays pending until its material status is PUBLISHED. Tasks without material
     * are never pending, so their feed can publish straight after the upload.
     */
    private static boolean isMaterialPending(FilmTaskEntity task) {
        return isMaterialTask(task) && task.getMaterialUploadStatus() != FilmEntity.MaterialUploadStatus.PUBLISHED;
    }

    /**
     * Only these two material id values take part in the material pipeline; publishMaterial
     * branches on the same two values.
     */
    private static boolean isMaterialTask(FilmTaskEntity task) {
        return task.getMaterialId() == -9L || task.getMaterialId() == -99L;
    }

    /**
     * Launches both pipelines for the same task on separate threads, and each runnable performs at
     * most one step before returning. Each step's completion calls back into this method, so a
     * task advances one status at a time, and either pipeline may be the one that moves it on.
     */
    private static void runNextTask() {// 真正开始任务的method
        AppLogger.logDebug("VideoFeedPublishManager", "start ... ");
        final FilmTaskEntity task = takeNextTask();

        if (task == null) {
            AppLogger.logDebug("VideoFeedPublishManager", "task == null ... ");
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.logDebug("VideoFeedPublishManager", "material publish run  ... ");
                // Skips when a material step is already in flight or the task needs no material
                // work, in which case the flag is never set.
                if (materialUploading || !isMaterialPending(task)) {
                    return;
                }
                materialUploading = true;
                // Material status goes from SUBMITTED to COVER_UPLOADED, then VIDEO_UPLOADED, then
                // PUBLISHED. addTask starts tasks with material id -99 at VIDEO_UPLOADED, so for
                // them only the publish request runs.
                switch (task.getMaterialUploadStatus()) {
                    case SUBMITTED:
                        FileLogger.logCapture("VideoFeedPublishManager", "startUploadFile MATERIAL_COVER!");
                        startUpload(task, UploadType.MATERIAL_COVER);
                        break;
                    case COVER_UPLOADED:
                        FileLogger.logCapture("VideoFeedPublishManager", "startUploadFile MATERIAL_VIDEO!");
                        startUpload(task, UploadType.MATERIAL_VIDEO);
                        break;
                    case VIDEO_UPLOADED:
                        FileLogger.logCapture("VideoFeedPublishManager", "start publishMaterial!");
                        publishMaterial(task);
                        break;
                    default:
                        break;
                }
            }
        });

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.logDebug("VideoFeedPublishManager", "feed publish run  ... ");
                // Returns when a feed step is already running; that step calls runNextTask when it
                // finishes, so this task is reconsidered then.
                if (feedPublishing) {
                    FileLogger.logCapture("VideoFeedPublishManager", "sFeedPublishing true return!");
                    return;
                }
                feedPublishing = true;
                // Film status goes from SUBMITTED to COMPOSED, then UPLOADED, then PUBLISHED, and
                // each case starts the async step for the current status.
                switch (task.getFilmStatus()) {
                    case SUBMITTED:
                        AppLogger.logDebug("VideoFeedPublishManager", "startCompose!");
                        StringBuffer logcompose = new StringBuffer("=======================================\n");
                        logcompose.append("startCompose task filmId is " + task.getFilmId() + "\n");
                        FileLogger.logCapture(logcompose.toString());
                        startCompose(task);
                        break;
                    case COMPOSED:
                        AppLogger.logDebug("VideoFeedPublishManager", "startUpload!");
                        StringBuffer logupload = new StringBuffer("=======startUpload  ");
                        logupload.append(" task filmId is " + task.getFilmId() + "\n");
                        FileLogger.logCapture(logupload.toString());
                        startUpload(task, UploadType.COMPOSED_VIDEO);
                        break;
                    case UPLOADED:
                        // The feed waits for its material. While material is still pending, a task
                        // whose isHeadsetEnabled() is true is failed as a feed failure. Otherwise
                        // the flag is released, and the material pipeline's next runNextTask call
                        // comes back to this case.
                        if (!isMaterialPending(task)) {
                            StringBuffer logpublishFeed = new StringBuffer("=======startPublishFeed  ");
                            logpublishFeed.append(" task filmId is " + task.getFilmId() + "\n");
                            FileLogger.logCapture(logpublishFeed.toString());
                            publishFeed(task);
                        } else if (task.isHeadsetEnabled()) {
                            handlePublishFailed(task, true);
                        } else {
                            feedPublishing = false;
                        }
                        break;
                    // Nothing remains to do for this task, so only the feed flag is released.
                    case PUBLISHED:
                        StringBuffer log = new StringBuffer("PUBLISHED success ");
                        log.append("task filmId is " + task.getFilmId() + "\n");
                        log.append("=========================================");
                        FileLogger.logCapture(log.toString());
                        feedPublishing = false;
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Runs the compose on a dedicated thread named composer that gets its own Looper.
     * Looper.prepare must come before new Handler() because the no-argument constructor binds to
     * the calling thread's looper; Looper.loop then runs the posted work on that thread.
     * Completion arrives through outputListener, and a failed build goes to handlePublishFailed as
     * a feed failure after the logs are uploaded.
     */
    private static void startCompose(final FilmTaskEntity task) {
        composing = true;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ComposeLogger.configure(FileUtils.getComposeLogPath(task.getFilmId()), true);

                        VideoComposeManager.setOutputDir(task.getFilmId());

                        int videoQuality = task.isHeadsetWithMicro() ? 52 : 84;

                        // task.getFilmPath() is the same path the finish listener cuts the
                        // thumbnail from and the composed-video upload later sends.
                        boolean buildOK = VideoComposeManager.compose(task.getSections(), task.getFilmPath(), task.getMaterialVideoPath(),
                                task.getFilmType(), task.getFilm().getGravityModel() == FilmEntity.GravityModel.PORTRAIT, videoQuality,
                                task.isAllVideoSectionWithHeadset(), task.getMaterialVolume(), task.getVoiceVolume());

                        if (!buildOK) {
                            FileLogger.logCapture("VideoFeedPublishManager", "video compose buildEffect failed");
                            PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
                            // A null film id skips the per-film log upload; the general capture
                            // log is uploaded either way.
                            if (task.getFilmId() != null) {
                                PublishApi.uploadLogFile(task.getFilmId(), 0L, "null");
                            }
                            handlePublishFailed(task, true);
                            return;
                        }
                        VideoComposeManager.setFinishListener(outputListener);
                        VideoComposeManager.cancel();
                    }
                });
                Looper.loop();
            }
        }, "composer");
    }

    /**
     * Maps each upload type to the local file it sends; the empty default is not reached by the
     * three enum values.
     */
    private static String getUploadPath(FilmTaskEntity task, @NonNull UploadType uploadType) {
        switch (uploadType) {
            case COMPOSED_VIDEO:
                return task.getFilmPath();
            case MATERIAL_COVER:
                return task.getMaterialCoverPath();
            case MATERIAL_VIDEO:
                return task.getMaterialVideoPath();
            default:
                return "";
        }
    }

    /**
     * Moves the upload onto its own thread named uploadFile, so the calling worker thread returns
     * at once.
     */
    private static void startUpload(final FilmTaskEntity task, @NonNull final UploadType uploadType) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(task, uploadType);
            }
        }, "uploadFile");
    }

    /**
     * Uploads one file in three stages: fetch an access token for the upload type, hand the file
     * to the upload SDK, then on completion write the returned URL and file id into the film and
     * advance its status. A token or upload failure goes to handlePublishFailed, counted as a feed
     * failure only for COMPOSED_VIDEO.
     */
    private static void uploadFile(final FilmTaskEntity task, @NonNull final UploadType uploadType) {

        final StringBuffer log = new StringBuffer();
        String filePath = getUploadPath(task, uploadType);
        AppLogger.logDebug("VideoFeedPublishManager", "start uploadVideo videoPath", filePath);
        if (TextUtils.isEmpty(task.getFilmPath())) {
            AppLogger.logDebug("VideoFeedPublishManager", "uploadVideo videoPath is null");
            log.append("uploadVideo videoPath is null task filmId = " + task.getFilmId() + "\n");
            FileLogger.logCapture(log.toString());
        } else {
            // Sets the flag of the pipeline this upload belongs to. runNextTask already set it, so
            // this keeps it set for the whole upload.
            if (uploadType == UploadType.COMPOSED_VIDEO) {
                feedPublishing = true;
            } else {
                materialUploading = true;
            }
            // The size is read once here, then both logged and sent with the upload data.
            final long fileSize = FileUtils.getFileLength(filePath);
            FileLogger.logCapture("upload file size = ", fileSize, " uploadType ", uploadType);
            UploadConstants.enabled = ApiUrls.IS_TEST_ENV;
            UploadManager.getInstance();
            // Same 2097152-byte value as the archive threshold checked after the token arrives.
            UploadManager.setSizeLimit(2097152L);
            final long uploadStartTime = System.currentTimeMillis();
            AuthApi.fetchAuthToken(uploadType, new ResponseCallback<ResponseEntity<UploadAccessTokenEntity>>() {
                @Override
                public void onResponse(ResponseEntity<UploadAccessTokenEntity> response) {
                    handleTokenResponse(response);
                }

                @Override
                public void onErrorResponse(NetworkFailure error) {
                    AppLogger.logDebug("VideoFeedPublishManager", error.getMessage());
                    log.append(error.getMessage() + "\n");
                    FileLogger.logCapture(log.toString());
                    handlePublishFailed(task, uploadType == UploadType.COMPOSED_VIDEO);
                }

                public void handleTokenResponse(ResponseEntity<UploadAccessTokenEntity> response) {
                    AppLogger.logDebug("VideoFeedPublishManager", "getUploadAccessToken response: " + response.toString());
                    if (response.isSuccess() && response.getData() != null) {
                        log.append(uploadType).append("getUploadAccessToken success \n");
                        UploadAccessTokenEntity data = response.getData();
                        UploadData uploadData = new UploadData();
                        uploadData.setPlatform(StatisticsConstants.PINGBACK_ID_MAIN);
                        uploadData.setAuthToken(PassportAccountInfo.getAuthToken());
                        uploadData.setUid(PassportAccountInfo.getUid());
                        uploadData.setAccessToken(data.getAccessToken());
                        // Cover uploads are sent as image with a jpg file type, and both video
                        // uploads as video with an mp4 file type.
                        uploadData.setBusiType(uploadType == UploadType.MATERIAL_COVER ? "image" : "video");
                        uploadData.setLogName("papaqi_upload_log_android");
                        uploadData.setExtraLog("path : " + filePath + "; FileSize: " + fileSize);
                        uploadData.setShareType("public");
                        uploadData.setFileType(uploadType == UploadType.MATERIAL_COVER ? "jpg" : "mp4");
                        uploadData.setLocalfilePath(filePath);

                        uploadData.setBusiv(DeviceInfo.getBusinessVersion());
                        uploadData.setFileSize(fileSize);

                        // files of 2 MB or more need archiving
                        boolean largeFile = FileUtils.getFileLength(uploadData.getLocalfilePath()) >= 2097152L;
                        log.append(uploadData);
                        UploadManager.getInstance().upload(PPQApplication.getInstance(), uploadData, new UploadCallback() {
                            @Override
                            public void onComplete(UploadData uploadData, UploadResult uploadResult) {
                                AppLogger.logDebug("VideoFeedPublishManager", "upload file uploadData: " + uploadData.toString() + ", uploadResult： " + uploadResult.toString());
                                log.append("upload file uploadData: " + uploadData.toString() + ", uploadResult： " + uploadResult.toString() + "\n");
                                FileLogger.logCapture(log.toString());
                                synchronized (tasks) {
                                    if (!tasks.isEmpty()) {
                                        // Writes the result into the task at index 0, the one
                                        // placed there by findNextTaskIndex, not into the captured
                                        // task.
                                        final FilmTaskEntity task = tasks.get(0);
                                        FilmEntity mFilmEntity = task.getFilm();
                                        switch (uploadType){
                                            case COMPOSED_VIDEO:
                                                mFilmEntity.setNeedArchive(largeFile ? 1 : 0);
                                                mFilmEntity.setVideoUrl(uploadResult.getShareURL());
                                                mFilmEntity.setFileId(uploadResult.getFileID());
                                                task.setFilmStatus(FilmEntity.FilmStatus.UPLOADED);
                                                break;
                                            case MATERIAL_COVER:
                                                // The cover keeps the inner URL, while both video
                                                // uploads keep the share URL.
                                                mFilmEntity.setMaterialCoverShareUrl(uploadResult.getInnerURL());
                                                mFilmEntity.setMaterialCoverFileId(uploadResult.getFileID());
                                                mFilmEntity.setMaterialUploadStatus(FilmEntity.MaterialUploadStatus.COVER_UPLOADED);
                                                break;
                                            case MATERIAL_VIDEO:
                                                // The archive flag takes a boolean for the material
                                                // video but 1 or 0 for the composed film.
                                                mFilmEntity.setNeedMaterialArchive(largeFile);
                                                mFilmEntity.setMaterialVideoShareUrl(uploadResult.getShareURL());
                                                mFilmEntity.setMaterialVideoFileId(uploadResult.getFileID());
                                                mFilmEntity.setMaterialUploadStatus(FilmEntity.MaterialUploadStatus.VIDEO_UPLOADED);
                                                break;
                                        }
                                        // Reports the upload together with its duration. The start
                                        // time was taken before the token request, so the figure
                                        // includes the token fetch.
                                        PingbackV5Sender.getInstance().setBusiness("sta").setType("11").setContentType("upload")
                                                .setFromUid("0").setFromPuid(StringUtils.formatDuration(uploadStartTime, System.currentTimeMillis())).setRsn(mFilmEntity.getSessionId())
                                                .report();
                                        task.removeFromCache();

                                    }
                                }
                                // Clears only the flag of the pipeline this upload belonged to,
                                // then resumes the loop so the next status step starts.
                                if (uploadType == UploadType.COMPOSED_VIDEO) {
                                    feedPublishing = false;
                                } else {
                                    materialUploading = false;
                                }
                                runNextTask();
                            }

                            @Override
                            public void onProgress(int progress) {
                                AppLogger.logDebug("VideoFeedPublishManager", "upload video progress: " + progress);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                AppLogger.logDebug("VideoFeedPublishManager", "upload video failed s: " + message);
                                // Error code 205 additionally shows the upload-limit toast; every
                                // error then fails the step.
                                if (errorCode == 205) {
                                    ToastUtils.showToastById(PPQApplication.getInstance(), R.string.ppq_upload_video_limit, Toast.LENGTH_SHORT);
                                }
                                log.append("upload video failed s: " + message).append(" task filmId " + task.getFilmId() + " \n");
                                FileLogger.logCapture(log.toString());
                                handlePublishFailed(task, uploadType == UploadType.COMPOSED_VIDEO);
                            }
                        });
                    } else {
                        log.append("getUploadAccessToken failed \n");
                        FileLogger.logCapture(log.toString());
                        handlePublishFailed(task, uploadType == UploadType.COMPOSED_VIDEO);
                    }
                }

            });

        }
    }

    /**
     * Only delegates to postFeed.
     */
    private static void publishFeed(final FilmTaskEntity task) {
        postFeed(task);
    }

    /**
     * Publishes the film as a feed and, on success, turns the task into a stored feed. The task
     * leaves the list, its film is deleted, the feed is added to the feeds list and saved, and
     * success events are posted. Every failure path goes to handlePublishFailed as a feed failure.
     */
    private static void postFeed(final FilmTaskEntity task) {

        StringBuffer log = new StringBuffer();
        final FilmEntity film = task.getFilm();
        if (film == null) {
            log.append("publishVideo mFilmEntity == null\n");
            FileLogger.logCapture(log.toString());
            handlePublishFailed(task, true);
            return;
        }
        // For material id -9, the local material cover and video are deleted before the request.
        // The feed step only reaches this point after the material pipeline has published them.
        if (task.getMaterialId() == -9L) {
            FileUtils.deleteFile(task.getMaterialCoverPath());
            FileUtils.deleteFile(task.getMaterialVideoPath());
        }

        log.append("publishVideo postFeed filmId is " + film.getFilmId() + "\n");
        PublishApi.publishFilm(film, new ResponseCallback<ResponseEntity<FeedExtraEntity>>() {

            @Override
            public void onErrorResponse(NetworkFailure error) {
                log.append("publish video failed error response: " + error.getMessage() + "\n");
                FileLogger.logCapture(log.toString());
                handlePublishFailed(task, true);
                if (AppLogger.isLoggingEnabled()) {
                    ToastUtils.showToast(PPQApplication.getInstance(), "publish video failed error response: " + error.getMessage(), Toast.LENGTH_SHORT);
                }
                AppLogger.logDebug("VideoFeedPublishManager", error.getMessage());
            }

            @Override
            public void onResponse(ResponseEntity<FeedExtraEntity> response) {
                handlePublishResponse(response);
            }

            public void handlePublishResponse(ResponseEntity<FeedExtraEntity> responseEntity) {
                AppLogger.logDebug("VideoFeedPublishManager", "publish video responseEntity: " + responseEntity.toString());
                log.append("publish video responseEntity: " + responseEntity.toString() + "\n");
                FileLogger.logCapture(log.toString());
                if (!responseEntity.isSuccess() || responseEntity.getData() == null) {
                    AppLogger.logDebug("VideoFeedPublishManager", "publish video failed msg: " + responseEntity.getMessage());
                    if (AppLogger.isLoggingEnabled()) {
                        ToastUtils.showToast(PPQApplication.getInstance(), "publish video failed msg: " + responseEntity.getMessage(), Toast.LENGTH_SHORT);
                    }
                    handlePublishFailed(task, true);
                    return;
                }
                // As in the upload callback, the finished task is taken from index 0.
                synchronized (tasks) {
                    if (!tasks.isEmpty()) {
                        final FilmTaskEntity task = tasks.get(0);
                        PublishApi.uploadLogFile(task.getFilmId(), responseEntity.getData().getFeedId(), task.getFileId());
                        PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
                        String draftVideoSize = "";
                        // A gravity model that is neither portrait nor one of the two landscape
                        // values leaves the size code empty.
                        if (film.getGravityModel() == FilmEntity.GravityModel.PORTRAIT) {
                            draftVideoSize = "1"; //竖屏
                        } else if (film.getGravityModel() == FilmEntity.GravityModel.LANDSCAPE_LEFT || film.getGravityModel() == FilmEntity.GravityModel.LANDSCAPE_RIGHT) {
                            draftVideoSize = "2"; //横屏
                        }

                        PingbackV5Sender.getInstance().setBusiness("sta").setType("11").setContentType("pub_suc")
                                .setDraftVideoSize(draftVideoSize).setRsn(film.getSessionId())
                                .report();
                        PingbackV5Sender.getInstance().setBusiness("act").setType("22").setRpage("publish_success").setRsn(film.getSessionId())
                                .report();

                        task.setFilmStatus(FilmEntity.FilmStatus.PUBLISHED);

                        FeedDetailEntity entity = new FeedDetailEntity();
                        entity.setFeedId(responseEntity.getData().getFeedId());

                        entity.setShareUrl(responseEntity.getData().getCursor());
                        entity.setLocalFilmPath(task.getFilmPath());
                        entity.setSubmittedTime(task.getSubmittedTime());
                        entity.setUid(Long.valueOf(task.getUid()));
                        entity.setUserIcon(task.getUserIcon());
                        entity.setUserName(task.getUserName());

                        List<HashTag> hashTags = task.getHashTags();
                        if (hashTags.size() > 0) {
                            entity.setHashTags(hashTags);
                        }

                        // Only reaction captures carry the material id, name and resource into the
                        // feed.
                        if (task.getFilmType() == FilmEntity.FilmType.REACTION_CAPTURE) {
                            entity.setMaterialId(task.getMaterialId());
                            entity.setMaterialName(task.getMaterialDescription());
                            MaterialRes materialRes = new MaterialRes();
                            materialRes.setResourceId("" +  task.getMaterialId());
                            materialRes.setResourceUrl(task.getMaterialDescription());
                            materialRes.setResourceText(task.getMaterialUrl());
                            entity.setMaterialRes(materialRes);
                        }

                        // Export width and height are swapped for non-portrait films, so their
                        // feed reports the landscape dimensions.
                        entity.setVideoWidth((task.getFilm().isPortrait() ? VideoConfig.EXPORT_WIDTH : VideoConfig.EXPORT_HEIGHT));
                        entity.setVideoHeight((task.getFilm().isPortrait() ? VideoConfig.EXPORT_HEIGHT : VideoConfig.EXPORT_WIDTH));
                        FileLogger.logCapture("VideoFeedPublishManager", "publish success , setthunmb = ", task.getFilmCoverPath());
                        entity.setThumbnail(task.getFilmCoverPath());
                        entity.setFirstFrameThumbnail(task.getFilmCoverPath());
                        entity.setDescription(film.getVideoDescription());
                        // The feed is added to the in-memory list and also saved, so loadTasks can
                        // restore it until it is 24 hours old.
                        feeds.add(entity);

                        EditorEngines.filterEngine.saveFeed(entity, false);

                        // Removing the task in the same locked block that set PUBLISHED means
                        // findNextTaskIndex cannot select it again.
                        tasks.remove(task);
                        StringBuffer log = new StringBuffer();
                        log.append("send feed success ");
                        log.append("task Finished task filmId = " + task.getFilmId() + "\n");
                        log.append("=========================================");
                        FileLogger.logCapture(log.toString());
                        EditorEngines.captureEngine.deleteFilmById(task.getFilmId(), false);

                        notifyPublishSuccess(film.getFilmId());
                        notifyFeedPublished(film.getFilmId(), entity);

                        // countUnfinished runs after the removal, so the all-success event fires
                        // only when no task the loop would still pick is left.
                        if (countUnfinished() <= 0) {
                            notifyAllSuccess();
                        }
                    }
                }
                // Runs even when the list was empty, so the loop continues after every successful
                // response.
                feedPublishing = false;
                runNextTask();
            }
        });
    }


    /**
     * Chooses the material request by id: -9 submits the film's material, and -99 submits a
     * description for the material tv id. Any other id is only logged.
     */
    private static void publishMaterial(FilmTaskEntity task) {
        if (task.getMaterialId() == -9L) {
            publishMaterialEntity(task);
        } else if (task.getMaterialId() == -99L) {
            publishMaterialByTvId(task);
        } else {
            FileLogger.logCapture("VideoFeedPublishManager", "unknown publishing material type!");
        }
    }

    private static void publishMaterialEntity(final FilmTaskEntity task) {
        final FilmEntity film = task.getFilm();
        FilmShareApi.submitMaterialShare(film, new ResponseCallback<ResponseEntity<Long>>() {
            @Override
            public void onResponse(ResponseEntity<Long> response) {
                handleMaterialResponse(response);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                FileLogger.logCapture("VideoFeedPublishManager", error.toString());
                handlePublishFailed(task, false);
            }


            public void handleMaterialResponse(ResponseEntity<Long> response) {
                if (response == null || !response.isSuccess()) {
                    FileLogger.logCapture("VideoFeedPublishManager", "publishMaterial fail");
                    handlePublishFailed(task, false);
                } else {
                    // On success the material id is replaced by the id the server returns. The
                    // PUBLISHED status lets the waiting feed step publish on the next runNextTask.
                    film.setMaterialUploadStatus(FilmEntity.MaterialUploadStatus.PUBLISHED);
                    film.setMaterialId(response.getData());
                    task.removeFromCache();
                    materialUploading = false;
                    runNextTask();
                }
            }
        });
    }

    private static void publishMaterialByTvId(final FilmTaskEntity task) {
        final FilmEntity film = task.getFilm();
        FilmShareApi.submitDescription(String.valueOf(film.getMaterialTvId()), film.getMaterialDescription(), new ResponseCallback<ResponseEntity<Long>>() {
            @Override
            public void onResponse(ResponseEntity<Long> response) {
                handleMaterialResponse(response);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                FileLogger.logCapture("VideoFeedPublishManager", error.toString());
                handlePublishFailed(task, false);
            }

            // Same response handling as publishMaterialEntity; only the request differs.
            public void handleMaterialResponse(ResponseEntity<Long> response) {
                if (response == null || !response.isSuccess()) {
                    FileLogger.logCapture("VideoFeedPublishManager", "publishMaterial fail");
                    handlePublishFailed(task, false);
                } else {
                    film.setMaterialUploadStatus(FilmEntity.MaterialUploadStatus.PUBLISHED);
                    film.setMaterialId(response.getData());
                    task.removeFromCache();
                    materialUploading = false;
                    runNextTask();
                }
            }
        });
    }

    /**
     * Records a failed step. A feed failure clears composing and the feed flag and sets the task's
     * mic flag; a material failure clears the material flag and sets its headset flag. Only when
     * the task then reports isRecordingWithMic() is the loop stopped, both flags set on every
     * task, and a failure event posted. In every case, the loop is not advanced from here.
     */
    private static void handlePublishFailed(FilmTaskEntity task, boolean isFeed) {
        FileLogger.logCapture("VideoFeedPublishManager", "handlePublishFailed ", isFeed, feedPublishing, materialUploading);
        if (isFeed) {
            composing = false;
            feedPublishing = false;
            task.setMicEnabled(true);
        } else {
            materialUploading = false;
            task.setHeadsetEnabled(true);
        }
        if (task.isRecordingWithMic()) {
            started = false;
            synchronized (tasks) {
                for (FilmTaskEntity t : tasks) {
                    t.setHeadsetEnabled(true);
                    t.setMicEnabled(true);
                }
            }
            notifyPublishFailed();
        }
    }

    /**
     * The event data is the total task count, whether or not each task failed.
     */
    private static void notifyPublishFailed() {
        DataReactEvent<Integer> event = new DataReactEvent<>("video_feed_publish_failed");
        event.setData(tasks.size());
        DataEventBus.post(event);
    }

    /**
     * The retry count carried by the event is countUnfinished, the number of tasks the loop would
     * still pick.
     */
    private static void notifyTaskAdded(String filmId) {
        DataReactEvent<FeedTaskEntity> event = new DataReactEvent<>("video_feed_publish_add_new_task");
        FeedTaskEntity taskEntity = new FeedTaskEntity();
        taskEntity.setName(filmId);
        taskEntity.setRetryCount(countUnfinished());
        event.setData(taskEntity);
        DataEventBus.post(event);
    }

    /**
     * Posted for each published feed, right before single_feed_pub_suc, which also carries the new
     * feed entity.
     */
    private static void notifyPublishSuccess(String filmId) {
        DataReactEvent<FeedTaskEntity> event = new DataReactEvent<>("video_pub_suc");
        FeedTaskEntity taskEntity = new FeedTaskEntity();
        taskEntity.setName(filmId);
        taskEntity.setRetryCount(countUnfinished());
        event.setData(taskEntity);
        DataEventBus.post(event);
    }

    private static void notifyFeedPublished(String filmId, FeedDetailEntity feed) {
        DataReactEvent<FeedTaskEntity> event = new DataReactEvent<>("single_feed_pub_suc");
        FeedTaskEntity taskEntity = new FeedTaskEntity();
        taskEntity.setName(filmId);
        taskEntity.setRetryCount(countUnfinished());
        taskEntity.setFeed(feed);
        event.setData(taskEntity);
        DataEventBus.post(event);
    }

    /**
     * Counts tasks whose isRecordingWithMic() is false, the same test findNextTaskIndex uses, so
     * the task in progress is counted until postFeed removes it.
     */
    private static int countUnfinished() {
        synchronized (tasks) {
            int count = 0;
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasks.get(i).isRecordingWithMic()) {
                    count += 1;
                }
            }
            return count;
        }
    }

    /**
     * Posted once the last eligible task is published; it carries no data.
     */
    private static void notifyAllSuccess() {
        DataReactEvent<Void> event = new DataReactEvent<>("video_feed_publish_all_success");
        DataEventBus.post(event);
    }
}
