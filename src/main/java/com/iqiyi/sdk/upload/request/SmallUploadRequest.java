/*
 * Uploads one local file in a single HTTP POST and reports the outcome to a listener, a global
 * state observable and an optional reporter. execute validates the input, builds the query (MD5
 * included), and enqueues the request with a callback that maps the server's code to success or an
 * error code. Every failure passes through onUploadFailure, which either finishes with an error or
 * calls execute again while retries remain. Listener callbacks are posted to the main thread, and
 * each step is appended to a shared log buffer.
 */
package com.iqiyi.sdk.upload.request;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.sdk.upload.callback.UploadCallback;
import com.iqiyi.sdk.upload.callback2.ResultCallback;
import com.iqiyi.sdk.upload.callback2.UploadReporter;
import com.iqiyi.sdk.upload.callback2.UploadTask;
import com.iqiyi.sdk.upload.http.RequestSender;
import com.iqiyi.sdk.upload.http.method.HttpMethod;
import com.iqiyi.sdk.upload.http.method.UploadUrls;
import com.iqiyi.sdk.upload.http.request.HttpRequest;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;
import com.iqiyi.sdk.upload.observer.UploadStateObservable;
import com.iqiyi.sdk.upload.report.DeviceInfo;
import com.iqiyi.sdk.upload.report.FileUtils;
import com.iqiyi.sdk.upload.report.UploadLog;
import com.iqiyi.sdk.upload.report.UploadRequests;
import com.iqiyi.sdk.upload.request.thread.MainThreadExecutor;
import com.iqiyi.sdk.upload.request.thread.ResultRunnable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallUploadRequest implements UploadTask {
    private static final String TAG = "SmallRequest";

    private Context context;
    private UploadData params;
    private UploadResult result;
    private UploadCallback listener;

    /**
     * Starts from the request parameters and is cleared before a retry, so a repeated attempt uses
     * the common upload URL.
     */
    private boolean useEdgeUpload;

    /**
     * Starts at 2 and drops by one for each server response or error; input validation sets it to
     * 0 so that such failures are never retried.
     */
    private int remainingRetries;

    /**
     * Supplied by the caller and may be null, in which case appendLog does nothing and getLog
     * returns an empty string.
     */
    private StringBuilder log;
    private UploadReporter observer;

    private Object lock = new Object();

    /**
     * startTime is reset on every attempt, so the speed computed on success covers only the last
     * attempt.
     */
    private long startTime;
    private long endTime;

    private int progress;

    /**
     * Stores the application context rather than the given one, so context must be non-null when
     * constructing.
     */
    public SmallUploadRequest(Context context, UploadData params, StringBuilder log, UploadCallback callback,
        UploadReporter observer) {
        this.context = context.getApplicationContext();
        this.params = params;
        this.listener = callback;

        result = new UploadResult();
        remainingRetries = 2;
        useEdgeUpload = this.params != null && this.params.isUsingEdgeUpload();

        this.log = log;
        this.observer = observer;
    }

    @Override
    public void execute() {
        appendLog(TAG + ": doRequest, " + params.toString());
        //通知监听，文件上传开始
        UploadStateObservable.getInstance().notifyStart(params.getObserverKey(), result);
        startTime = System.currentTimeMillis();
        result.setUploadStartTime(startTime);
        // Missing context, listener, path or file type ends the upload at once: zeroing the
        // retries makes onUploadFailure report the final error instead of calling execute again.
        if (context == null || listener == null || TextUtils.isEmpty(params.getLocalfilePath())
            || TextUtils.isEmpty(params.getFileType())) {
            remainingRetries = 0;
            onUploadFailure(102, "传参错误");
            UploadLog.errorWithTag(TAG, "some needed params are empty");
            appendLog(TAG + "some needed params are empty");
            return;
        }

        result.setFilePath(params.getLocalfilePath());
        result.setObserverKey(params.getObserverKey());

        // Progress is reset to 0 and published at the start of each attempt, retries included.
        progress = 0;
        notifyProgress();

        File uploadFile = new File(params.getLocalfilePath());
        if (!uploadFile.exists()) {
            remainingRetries = 0;
            onUploadFailure(104, "文件不存在");
            UploadLog.errorWithTag(TAG, "file does not exist");
            appendLog(TAG + ":file does not exist");
            return;
        }

        long fileSize = uploadFile.length();
        // An empty file is rejected without retry.
        if (fileSize <= 0) {
            remainingRetries = 0;
            onUploadFailure(101, "文件大小错误");
            UploadLog.errorWithTag(TAG, "file size invalid");
            appendLog(TAG + ":file size invalid");
            return;
        }

        HttpRequest request;
        // The edge endpoint also receives the size taken from the parameters, not from the file on
        // disk, and falls back to a default name and description when they are empty.
        if (useEdgeUpload) {
            request = new HttpRequest("https://edgeupload.example/upload", HttpMethod.POST);
            request.addQueryParam("file_size", DeviceInfo.encode(String.valueOf(params.getFileSize())));

            String fileName = TextUtils.isEmpty(params.getFileName()) ? "分享视频" : params.getFileName();
            String fileDescription =
                TextUtils.isEmpty(params.getFileDescription()) ? "分享视频" : params.getFileDescription();
            request.addQueryParam("file_name", fileName);
            request.addQueryParam("description", fileDescription);
        } else {
            request = new HttpRequest(UploadUrls.commonUploadUrl, HttpMethod.POST);
        }

        // access_token is optional and is only sent when present, while the other credentials are
        // always sent.
        if (!TextUtils.isEmpty(params.getAccessToken())) {
            request.addQueryParam("access_token", DeviceInfo.encode(params.getAccessToken()));
        }

        request.addQueryParam("role", DeviceInfo.encode(params.getRole()));
        request.addQueryParam("auth_token", DeviceInfo.encode(params.getAuthToken()));
        request.addQueryParam("file_type", DeviceInfo.encode(params.getFileType()));

        // share_type defaults to "public" and is added without encoding, whereas share_expire
        // defaults to "0" and is encoded.
        String shareType = TextUtils.isEmpty(params.getShareType()) ? "public" : params.getShareType();
        request.addQueryParam("share_type", shareType);

        String shareExpire = TextUtils.isEmpty(params.getShareExpire()) ? "0" : params.getShareExpire();
        request.addQueryParam("share_expire", DeviceInfo.encode(shareExpire));

        // The MD5 is computed synchronously over the whole file before the request is enqueued;
        // FileUtils.getFileMd5 returns null if reading fails.
        String fileMD5 = FileUtils.getFileMd5(params.getLocalfilePath());
        request.addQueryParam("file_md5", DeviceInfo.encode(fileMD5));
        request.addQueryParam("business_type", DeviceInfo.encode(params.getBusiType()));

        request.addEntityFileParam(null, DeviceInfo.encode(params.getLocalfilePath()));

        // http: send request
        RequestSender.enqueue(lock, request, new ResultCallback<String>() {
            @Override
            public void reportError(int code, String message) {
                remainingRetries--;
                UploadLog.errorWithTag(TAG, "upload file response failed");
                appendLog(TAG + ":upload file response failed: " + message);
                onUploadFailure(code, message);
            }

            @Override
            public void reportProgress(int progress) {
                // Only the field and the listeners are updated here; a later attempt resets this
                // value to 0.
                SmallUploadRequest.this.progress = progress;
                notifyProgress();
            }

            @Override
            public void reportResult(String result) {
                remainingRetries--;
                try {
                    UploadLog.debugWithTag(TAG, "upload file response: " + result);
                    appendLog(TAG + ":upload file response: " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String data = jsonObject.optString("data");
                    // Success also requires share_url and file_id in the data object. Without them
                    // the URLs are still stored on the result, but the upload is reported as error
                    // 203.
                    if ("A00000".equals(code)) {
                        UploadLog.debugWithTag(TAG, "upload file success ");
                        appendLog(TAG + ":upload file success");
                        JSONObject dataObject = new JSONObject(data);
                        String shareUrl = dataObject.optString("share_url", "");
                        String fileId = dataObject.optString("file_id", "");
                        String filePath = dataObject.optString("file_path", "");
                        String innerUrl = dataObject.optString("httpInnerUrl", "");

                        SmallUploadRequest.this.result.setShareURL(shareUrl);
                        SmallUploadRequest.this.result.setFileID(fileId);
                        SmallUploadRequest.this.result.setSwiftURL(filePath);
                        SmallUploadRequest.this.result.setInnerURL(innerUrl);
                        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(fileId)) {
                            onUploadFailure(203, result);
                        } else {
                            onUploadSuccess();
                        }
                    } else if ("A00018".equals(code)) {
                        UploadLog.errorWithTag(TAG, "upload limit error");
                        onUploadFailure(205, "upload limited");
                    } else if ("A00031".equals(code)) {
                        UploadLog.errorWithTag(TAG, "MD5 check error");
                        onUploadFailure(213, "md5check failed");
                    } else if ("A21332".equals(code) || "Q00001".equals(code)) {
                        UploadLog.errorWithTag(TAG, "accesstoken is invalid");
                        onUploadFailure(207, result);
                    } else if ("A21327".equals(code)) {
                        UploadLog.errorWithTag(TAG, "accesstoken is expired");
                        onUploadFailure(206, result);
                    } else if ("A00010".equals(code) || "A00012".equals(code)) {
                        UploadLog.errorWithTag(TAG, "miss role params for  paopao");
                        onUploadFailure(102, result);
                    } else {
                        UploadLog.errorWithTag(TAG, "unknown response  error");
                        onUploadFailure(212, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UploadLog.errorWithTag(TAG, "parse response data error");
                    onUploadFailure(203, result);
                }
            }
        });
    }

    /**
     * Gives bytes per millisecond using integer division: 500000 bytes over 2000 ms gives 250. If
     * the elapsed time is 0 or negative, it returns 0 instead of dividing.
     */
    private long calcUploadSpeed(long fileSize) {
        //compute speed  unit Byte/ms
        long uploadTime = endTime - startTime;
        long uploadSpeed = 0;
        if (uploadTime > 0) {
            uploadSpeed = fileSize / uploadTime;
            return uploadSpeed;
        }
        return uploadSpeed;
    }

    /**
     * Order matters: the end time must be set before calcUploadSpeed reads it. The observable and
     * user metadata are sent on the current thread, while the listener runs later on the main
     * thread.
     */
    private void onUploadSuccess() {
        endTime = System.currentTimeMillis();
        result.setUploadEndTime(endTime);
        long uploadSpeed = calcUploadSpeed(params.getFileSize());
        result.setUploadSpeed(uploadSpeed);
        appendLog(TAG + ": postOnMainSuccess, " + result.toString());
        UploadStateObservable.getInstance().notifyFinish(params.getObserverKey(), result);
        UploadRequests.sendUserMeta(context, params, result);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(params, result);
            }
        });

        if (observer != null) {
            observer.onBlockUploaded(params, result, getLog());
        }
    }

    private void notifyProgress() {
        UploadStateObservable.getInstance().notifyProgress(params.getObserverKey(), result, progress);
        // The progress value is captured when the runnable is made, so the main thread reports the
        // value at posting time even if the field changes before it runs.
        MainThreadExecutor.getInstance().post(new ResultRunnable<Integer>(progress) {
            @Override
            public void run() {
                listener.onProgress(getValue());
            }
        });
    }

    /**
     * Finishes or retries. Example: the first failed response drops retries from 2 to 1, so
     * execute runs again; a second failure leaves 0 and the error is delivered. Code 205 is
     * delivered at once whatever remains.
     */
    private void onUploadFailure(final int errorCode, final String errorMessage) {
        appendLog(TAG + ": postOnMainFailed, errorCode = " + errorCode + ",errorMsg = " + errorMessage);
        boolean noRetry = (errorCode == 205);
        if (noRetry || remainingRetries <= 0) {
            endTime = System.currentTimeMillis();
            result.setUploadEndTime(endTime);
            UploadStateObservable.getInstance()
                .notifyError(params.getObserverKey(), result, errorCode);
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorCode, getLog());
                }
            });
            appendLog(TAG + ": postOnMainFailed final, errorCode = " + errorCode +
                ",errorMsg = " + errorMessage);

            if (observer != null) {
                observer.onBlockFailed(params, result, getLog(), errorCode);
            }
        } else {
            // A retry switches from the edge endpoint to the common one.
            if (params.isUsingEdgeUpload()) {
                useEdgeUpload = false;
            }
            // The retry repeats the whole flow, including notifyStart, validation and the MD5
            // pass.
            execute();// retry
        }
    }

    /**
     * Each entry is written as "[time-uid] content" followed by a newline.
     */
    private void appendLog(String content) {
        if (log != null) {
            log.append("[").append(UploadRequests.currentTime()).append("-")
                .append(params.getUid()).append("] ").append(content).append("\n");
        }
    }

    public String getLog() {
        return log != null ? log.toString() : "";
    }
}
