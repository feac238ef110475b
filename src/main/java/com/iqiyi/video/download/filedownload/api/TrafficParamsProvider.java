package com.iqiyi.video.download.filedownload.api;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadStateListener;
import com.iqiyi.video.download.filedownload.verify.VerifyFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Entry of the file download module for callers outside it. addDownloadTask(context, object, listener) queues
 * the download of the object's url (its id) into its download path; downloads run one at a time
 * on a background thread, are verified as the object's config asks, and are reported to the
 * listener. A download that its caller already has, told by onDownloadSuccess, is dropped.
 */
public class TrafficParamsProvider {
    private static final Map<String, DownloadStateListener> listeners = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient();

    public static void addDownloadTask(final Context context, final FileDownloadObject object, DownloadStateListener listener) {
        listeners.put(object.getId(), listener);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, object);
            }
        });
    }

    /**
     * Drops the listener of a download that has ended.
     */
    public static void unregisterListener(String id, DownloadStateListener listener) {
        listeners.remove(id, listener);
    }

    /**
     * The caller has fetched url itself, so a queued download of it is not run.
     */
    public static void onDownloadSuccess(String url) {
        listeners.remove(url);
    }

    static void download(Context context, FileDownloadObject object) {
        DownloadStateListener listener = listeners.get(object.getId());
        if (listener == null) {
            return;
        }
        FileDownloadObject.DownloadConfig config = object.mDownloadConfig;
        if (config != null && !config.allowedInMobile && NetworkUtils.isMobileNetwork(context)) {
            listener.onAbort(object);
            return;
        }
        listener.onStart(object);
        File file = new File(object.getDownloadPath());
        boolean success = false;
        try (Response response = client.newCall(new Request.Builder().url(object.getId()).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                listener.onDownloading(object);
                success = config == null || !config.needVerify
                        || VerifyFactory.verifyByWay(config.verifyWay, file.getAbsolutePath(), config.verifySign);
            }
        } catch (IOException | RuntimeException e) {
            success = false;
        }
        if (success) {
            listener.onComplete(object);
        } else {
            listener.onError(object);
        }
    }
}
