package com.iqiyi.video.download.filedownload;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.config.CellularConfigChecker;
import com.iqiyi.video.download.filedownload.helper.DownloadFileHelper;
import com.iqiyi.video.download.filedownload.ipc.aidl.IDownloadCoreCallback;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file download core behind QiyiDownloadCoreService: submitted files are downloaded one at a
 * time into their download path, verified and unzipped as their config asks, and every state is
 * sent to the registered callbacks. States: 0 waiting, 1 running, 2 finished, 3 error.
 */
public class DownloadCoreManager {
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
    private ExecutorService executor;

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
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void registerCallback(IDownloadCoreCallback callback) {
        callbacks.register(callback);
    }

    public void unregisterCallback(IDownloadCoreCallback callback) {
        callbacks.unregister(callback);
    }

    /** Queues the bean's download object and its list of objects. */
    public synchronized void submitTask(FileDownloadExBean bean) {
        List<FileDownloadObject> objects = new ArrayList<FileDownloadObject>();
        if (bean.downloadObject != null) {
            objects.add(bean.downloadObject);
        }
        if (bean.downloadObjects != null) {
            objects.addAll(bean.downloadObjects);
        }
        start();
        for (final FileDownloadObject obj : objects) {
            CellularConfigChecker.check(obj);
            DownloadFileHelper.fixDownloadPath(context, obj);
            notifyState(obj, STATUS_WAITING, 0);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(obj);
                }
            });
        }
    }

    /** The last state of the bean's download object, or null when it was never submitted. */
    public FileDownloadExBean queryTask(FileDownloadExBean bean) {
        if (bean == null || bean.downloadObject == null) {
            return null;
        }
        return states.get(bean.downloadObject.getId());
    }

    private void download(FileDownloadObject obj) {
        if (!obj.isAllowInMobile() && NetworkUtils.isMobileNetwork(context)) {
            notifyState(obj, STATUS_ERROR, ERROR_MOBILE_NOT_ALLOWED);
            return;
        }
        notifyState(obj, STATUS_RUNNING, 0);
        File file = new File(obj.getDownloadPath());
        File tempFile = new File(obj.getDownloadPath() + ".tmp");
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(obj.getId()).openConnection();
            DownloadFileHelper.addTrafficParamsToHeader(context, conn);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("http " + conn.getResponseCode());
            }
            obj.setFileSize(conn.getContentLength());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            DebugLog.e(TAG, obj.getFileName(), " download failed: ", e);
            DownloadFileHelper.deleteFileSafely(tempFile);
            notifyState(obj, STATUS_ERROR, ERROR_NETWORK);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (DownloadFileHelper.verifyDownload(obj, null, tempFile) == 2) {
            DownloadFileHelper.deleteFileSafely(tempFile);
            notifyState(obj, STATUS_ERROR, ERROR_VERIFY);
            return;
        }
        if (!DownloadFileHelper.unzipIfNeeded(obj, tempFile)) {
            notifyState(obj, STATUS_ERROR, ERROR_UNZIP);
            return;
        }
        if (!DownloadFileHelper.renameFile(tempFile, file)) {
            notifyState(obj, STATUS_ERROR, ERROR_NETWORK);
            return;
        }
        notifyState(obj, STATUS_FINISHED, 0);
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
