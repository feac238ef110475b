package com.iqiyi.sdk.upload;

import android.content.Context;

import com.iqiyi.sdk.upload.callback.UploadCallback;
import com.iqiyi.sdk.upload.callback2.UploadReporter;
import com.iqiyi.sdk.upload.callback2.UploadTask;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;
import com.iqiyi.sdk.upload.report.UploadLog;
import com.iqiyi.sdk.upload.request.LargeFileUploader;
import com.iqiyi.sdk.upload.request.SmallUploadRequest;
import com.iqiyi.sdk.upload.request.thread.BackgroundExecutor;

/**
 * Entry of the upload sdk: a file below the size limit goes up in one request, a larger one in
 * pieces. The work runs on the background executor, the callback on the main thread.
 */
public class UploadManager {
    private static final String TAG = "UploadManager";
    private static volatile UploadManager instance;
    private static long sizeLimit = 2 * 1024 * 1024;

    private final UploadReporter reporter = new UploadReporter() {
        @Override
        public void onBlockUploaded(UploadData request, UploadResult result, String log) {
            UploadLog.debugWithTag(TAG, "uploaded " + request.getLogName() + ": " + log);
        }

        @Override
        public void onBlockFailed(UploadData request, UploadResult result, String log, int errCode) {
            UploadLog.errorWithTag(TAG, "failed " + errCode + " " + request.getLogName() + ": " + log);
        }
    };

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public static void setSizeLimit(long limit) {
        sizeLimit = limit;
    }

    public void upload(Context context, UploadData data, UploadCallback callback) {
        StringBuilder log = new StringBuilder();
        if (data.getExtraLog() != null) {
            log.append(data.getExtraLog()).append("\n");
        }
        final UploadTask task = data.getFileSize() >= sizeLimit
                ? new LargeFileUploader(context, data, log, callback, reporter)
                : new SmallUploadRequest(context, data, log, callback, reporter);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
