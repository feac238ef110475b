package com.iqiyi.video.download.filedownload;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.config.CellularConfigChecker;
import com.iqiyi.video.download.filedownload.config.DownloadConfig;
import com.iqiyi.video.download.filedownload.executor.Downloaders;
import com.iqiyi.video.download.filedownload.helper.DownloadFileHelper;
import com.iqiyi.video.download.filedownload.http.HttpDownloadAdapter;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback;
import com.iqiyi.video.download.filedownload.task.DownloadQueue;
import com.iqiyi.video.download.filedownload.task.FileTaskManager;
import com.iqiyi.video.download.finder.TaskFinder;
import com.iqiyi.video.download.finder.TaskStateListener;
import com.iqiyi.video.download.task.BaseTaskExecutor;
import com.iqiyi.video.download.task.ParallelTaskBean;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file download core behind QiyiDownloadCoreService: submitted files go into the download
 * queue (DownloadQueue), which runs two at a time and starts the next as one ends; each runs on the universal downloader, is
 * fetched by HttpDownloadAdapter into its ".tmp" file, verified and unzipped as its config asks,
 * and renamed to its download path. Every state is sent to the registered callbacks. States: 0
 * waiting, 1 running, 2 finished, 3 error.
 */
public class DownloadCoreManager implements TaskFinder<FileDownloadObject>, TaskStateListener<FileDownloadObject> {
    private static final String TAG = "DownloadCoreManager";
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_VERIFY = 2;
    public static final int ERROR_UNZIP = 3;
    public static final int ERROR_MOBILE_NOT_ALLOWED = 4;

    private static DownloadCoreManager instance;

    private final Context context;
    private final RemoteCallbackList<IDownloadCoreCallback> callbacks = new RemoteCallbackList<IDownloadCoreCallback>();
    private final Map<String, FileDownloadExBean> states = new ConcurrentHashMap<String, FileDownloadExBean>();
    private final Map<String, FileDownloadObject> objects = new ConcurrentHashMap<String, FileDownloadObject>();
    private FileTaskManager<FileDownloadObject> queue;

    private DownloadCoreManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadCoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCoreManager(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (queue == null) {
            // two files at a time, as the universal downloader runs two threads
            queue = new DownloadQueue<FileDownloadObject>(new DownloadConfig.Builder().setType(2).setLimit(2).setFlags(1).build());
            queue.setTaskFinder(this);
            queue.setListener(this);
        }
    }

    public synchronized void stop() {
        if (queue != null) {
            queue.pauseAll();
            queue = null;
        }
    }

    public void registerCallback(IDownloadCoreCallback callback) {
        callbacks.register(callback);
    }

    public void unregisterCallback(IDownloadCoreCallback callback) {
        callbacks.unregister(callback);
    }

    /** Queues the bean's download object and its list of objects, and starts what the queue admits. */
    public synchronized void submitTask(FileDownloadExBean bean) {
        List<FileDownloadObject> submitted = new ArrayList<FileDownloadObject>();
        if (bean.downloadObject != null) {
            submitted.add(bean.downloadObject);
        }
        if (bean.downloadObjects != null) {
            submitted.addAll(bean.downloadObjects);
        }
        start();
        List<ParallelTaskBean<FileDownloadObject>> tasks = new ArrayList<ParallelTaskBean<FileDownloadObject>>();
        for (FileDownloadObject obj : submitted) {
            CellularConfigChecker.check(obj);
            DownloadFileHelper.fixDownloadPath(context, obj);
            objects.put(obj.getId(), obj);
            notifyState(obj, STATUS_WAITING, 0);
            ParallelTaskBean<FileDownloadObject> task = new ParallelTaskBean<FileDownloadObject>(obj.getId(), 0);
            task.setInfo(obj.getScheduleBean());
            tasks.add(task);
        }
        queue.addTaskBeans(tasks);
        queue.isStarted(); // the queue starts the tasks it admits as it answers
    }

    /** The last state of the bean's download object, or null when it was never submitted. */
    public FileDownloadExBean queryTask(FileDownloadExBean bean) {
        if (bean == null || bean.downloadObject == null) {
            return null;
        }
        return states.get(bean.downloadObject.getId());
    }

    @Override
    public BaseTaskExecutor<FileDownloadObject> findTask(String taskId) {
        FileDownloadObject obj = objects.get(taskId);
        return obj == null ? null : new FileDownloadTask(obj);
    }

    /** The queue's word that a task finished. */
    @Override
    public void onTaskResumed(FileDownloadObject task) {
        notifyState(task, STATUS_FINISHED, 0);
    }

    @Override
    public void onError(FileDownloadObject task, String errorCode) {
        notifyState(task, STATUS_ERROR, Integer.parseInt(errorCode));
    }

    @Override
    public void onProgress(FileDownloadObject task, long speed) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onTaskPaused(FileDownloadObject task) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onTaskAdded(FileDownloadObject task) {
    }

    @Override
    public void onTaskFinished(FileDownloadObject task) {
    }

    /**
     * One file's run in the queue: started, it downloads on the universal downloader and ends with
     * finish() or endWithError(error code).
     */
    private class FileDownloadTask extends BaseTaskExecutor<FileDownloadObject> implements Runnable {
        private final HttpDownloadAdapter<FileDownloadObject> adapter = new HttpDownloadAdapter<FileDownloadObject>();

        FileDownloadTask(FileDownloadObject obj) {
            super(obj, STATUS_WAITING);
        }

        @Override
        protected boolean onStart() {
            Downloaders.universalDownloader.execute(this);
            return true;
        }

        @Override
        public void run() {
            FileDownloadObject obj = getTask();
            if (!obj.isAllowInMobile() && NetworkUtils.isMobileNetwork(context)) {
                endWithError(String.valueOf(ERROR_MOBILE_NOT_ALLOWED), false);
                return;
            }
            notifyState(obj, STATUS_RUNNING, 0);
            File file = new File(obj.getDownloadPath());
            File tempFile = new File(obj.getDownloadingPath());
            file.getParentFile().mkdirs();
            int error = 0;
            if (adapter.download(context, obj, null) != 1000) {
                DebugLog.e(TAG, obj.getFileName(), " download failed: ", obj.getId());
                DownloadFileHelper.deleteFileSafely(tempFile);
                error = ERROR_NETWORK;
            } else if (DownloadFileHelper.verifyDownload(obj, null, tempFile) == 2) {
                DownloadFileHelper.deleteFileSafely(tempFile);
                error = ERROR_VERIFY;
            } else if (!DownloadFileHelper.unzipIfNeeded(obj, tempFile)) {
                error = ERROR_UNZIP;
            } else if (!DownloadFileHelper.renameFile(tempFile, file)) {
                error = ERROR_NETWORK;
            }
            if (error != 0) {
                endWithError(String.valueOf(error), false);
            } else {
                finish();
            }
        }

        @Override
        protected boolean onPause() {
            adapter.setRunning(false);
            return true;
        }

        @Override
        protected boolean canResume() {
            return false;
        }

        @Override
        protected boolean canFinish() {
            return true;
        }

        @Override
        protected boolean handleError(String errorCode, boolean isFatal) {
            return true;
        }
    }

    private void notifyState(FileDownloadObject obj, int status, int errorCode) {
        FileDownloadExBean bean = DownloadFileHelper.buildExBean(obj, status);
        bean.errorCode = errorCode;
        states.put(obj.getId(), bean);
        synchronized (callbacks) {
            int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onDownloadEvent(bean);
                } catch (RemoteException e) {
                    DebugLog.e(TAG, "callback failed: ", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }
}
