/*
 * Downloads a list of URLs to matching local paths, one background job per file, resuming from
 * bytes already on disk with an HTTP Range request. Each job first checks the URL and path, then
 * makes up to two attempts, and each attempt asks the server for the full length before fetching
 * the rest. All jobs share the per-file progress array and report through the synchronized
 * updateProcess, which turns integer status codes into listener calls and averages file
 * percentages into one task percentage. The stop and pause flags are polled after each chunk read
 * and after each attempt.
 */
package com.velreren.papaqi.http.download;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.velreren.basecore.thread.ThreadUtils;

public class VideoDownloadTask implements Runnable {

    /**
     * Set from any thread by stop(); volatile so the worker threads polling it see the change.
     * Stopping also makes downloadItem delete the partial file.
     */
    private volatile boolean stopped;
    /**
     * Set by pause(); unlike stop, it leaves the partial file on disk, so a later download to the
     * same path resumes from its length. Neither flag is cleared anywhere in this class.
     */
    private volatile boolean paused;
    private List<String> urls;
    private List<String> savePaths;
    private VideoDownloadListener listener;
    private String taskId;
    private String tag = "AsyncDownloadRunnable";
    private int totalCount = 0;
    /**
     * Highest overall percentage reported so far; starting at -1 lets the first 0% report through.
     */
    private int lastProgress = -1;
    /**
     * Percentage per file, indexed like urls; updateProcess averages it into the task percentage.
     */
    private int progress[];

    public VideoDownloadTask(String taskId, List<String> url, List<String> savePath, VideoDownloadListener listener) {
        this.taskId = taskId;
        this.stopped = false;
        this.paused = false;
        this.urls = url;
        this.savePaths = savePath;
        this.listener = listener;
        // savePaths must hold at least as many entries as urls, since run reads both by the same
        // index. With no urls, run starts nothing and no callback ever fires.
        this.totalCount = urls.size();
        progress = new int[totalCount];
    }

    @Override
    public void run() {

        for (int i = 0; i < totalCount; i++) {
            final String url = urls.get(i);
            final String savePath = savePaths.get(i);
            final int pos = i;
            // Each file is handed to ThreadUtils.execute under the same tag, and run returns
            // without waiting for any of them.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The final report passes 1 of 1 bytes only to get past updateProcess's size
                    // check; the outcome comes from the status alone, and 2 sets this file's slot
                    // to 100.
                    int status = downloadWithRetry(pos, url, savePath);
                    //通知该文件的最终下载状态
                    updateProcess(status, pos, 1, 1);
                }
            }, tag);
        }
    }

    //添加失败重试功能
    private int downloadWithRetry(int pos, String url, String savePath) {
        // Status 0 from the check means usable input; 111 or 110 is returned without any attempt
        // and reported as an error.
        int retryCount = 0;
        int status = checkUrlAndPath(url, savePath);
        if (status != 0) {
            return status;
        }
        // At most two attempts. Pause is checked before stop, so with both set this returns 1,
        // though updateProcess turns any status into 102 once stopped is set.
        while (retryCount < 2) {
            retryCount++;
            status = downloadItem(pos, url, savePath);
            FileLogger.logMaterialDownload(tag, "downloadVideoWithRetry run download retryCount = ", retryCount, " status = ", status);
            if (paused) {
                FileLogger.logMaterialDownload(tag, "downloadVideoWithRetry run download gPaused = true");
                return 1;
            }
            if (stopped) {
                FileLogger.logMaterialDownload(tag, "downloadVideoWithRetry run download gStop = true");
                return 102;
            }
            //2: 下载完成
            if (status == 2) {
                break;
            }
            try {
                //每次重试间隔1s
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
        // After two failed attempts this is the second attempt's error code.
        return status;
    }

    private int downloadItem(int pos, String url, String savePath) {
        FileLogger.logMaterialDownload(tag, "downloadVideoItem enter");
        int status;
        RandomAccessFile saveFile = null;
        InputStream in = null;
        File destFile = new File(savePath);
        // Bytes already on disk become the resume offset; for example, 4 MB saved of a 10 MB file
        // requests only bytes 4194304 onward.
        long savePosition = destFile.exists() ? destFile.length() : 0;
        // Makes a separate GET just to learn the full size; 0 means that request failed. An
        // unknown length arrives as -1 from OkHttp, passes the checks below and downloads with no
        // progress reports.
        long totalSize = getContentLength(url);
        if (totalSize == 0) {
            status = 101;
        } else if (totalSize == savePosition) {
            status = 2;
        } else if (totalSize / (1024 * 1024) > FileUtils.getAvailableSpaceMb()) {
            status = 116;
            FileLogger.logMaterialDownload(tag, "sdcard no space exception");
        } else {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
            // The Range header asks the server for everything from the resume offset to the end.
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + savePosition + "-")
                    .url(url)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response == null || !response.isSuccessful()) {
                    // The finally block still runs on this early return and releases the response.
                    return 114;
                }
                in = response.body().byteStream();
                saveFile = new RandomAccessFile(destFile, "rw");
                // Appends at the resume offset when the server honours the Range header (206);
                // otherwise the full body is written again from the start of the file.
                if (response.code() != 206) {
                    savePosition = 0;
                    saveFile.setLength(0);
                }
                saveFile.seek(savePosition);
                byte[] b = new byte[1024];
                int total = 0;
                int len;
                // Flags are polled once per 1 KB chunk; returning from here still runs the finally
                // block, which deletes the file when stopped.
                while ((len = in.read(b)) != -1) {
                    if (stopped) {
                        return 102;
                    }
                    if (paused) {
                        return 1;
                    }
                    total += len;
                    saveFile.write(b, 0, len);
                    //calculate progress
                    if (totalSize > 0) {
                        // Progress counts earlier bytes plus this run's bytes against the full
                        // size; resumed at 4 MB of 10 MB with 1 MB written gives 50%.
                        updateProcess(113, pos, savePosition + total, totalSize);
                    }
                }
                response.body().close();
                status = 2;
            } catch (ConnectException ex) {
                FileLogger.logMaterialDownload(tag, "downloadVideoItem download error ConnectException", ex.toString());
                status = 104;
            } catch (SocketException ex) {
                FileLogger.logMaterialDownload(tag, "downloadVideoItem download error SocketException", ex.toString());
                status = 105;
            } catch (UnknownHostException ex) {
                FileLogger.logMaterialDownload(tag, "downloadVideoItem download error UnknownHostException", ex.toString());
                status = 106;
            } catch (SocketTimeoutException ex) {
                FileLogger.logMaterialDownload(tag, "downloadVideoItem download error SocketTimeoutException", ex.toString());
                status = 115;
            } catch (Exception ex) {
                FileLogger.logMaterialDownload(tag, "downloadVideoItem download error Exception", ex.toString());
                status = 107;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (saveFile != null) {
                        saveFile.close();
                    }
                    // Only a stop discards the partial file; a pause or an error leaves it in
                    // place for resuming.
                    if (stopped && destFile != null) {
                        destFile.delete();
                    }
                    if (response != null && request.headers() != null) {
                        response.body().close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        return status;
    }

    /**
     * Synchronized because every worker thread calls this and they share progress and
     * lastProgress. Status 113 carries a byte position; every other status is a final outcome for
     * one file.
     */
    private synchronized void updateProcess(int status, int pos, long cur_total,
                                            long total) {
        if (listener == null) {
            AppLogger.logError(tag, "updateProcess gListener == null");
            return;
        }
        if (total <= 0) {
            AppLogger.logError(tag, "invalid file size, return error");
            listener.onError(taskId,
                    109, totalCount, pos);
            return;
        }

        // A stop overrides whatever the worker reported, including completion, so every later
        // report becomes onStopped.
        if (stopped) {
            status = 102;
        }
        //113: 下载中, 2: 下载完成, 102: 停止, 1: 暂停
        if (status == 113) {
            // Example: 3 of 8 MB gives rint(37.5) = 38 for this file's slot.
            progress[pos] = (int) Math.rint((100F * cur_total) / total);
            // Average over all files, rounded down; slots 100, 50 and 0 give 150 / 3 = 50.
            int onePercent = sum(progress) / totalCount;
            // Only rises are reported, so interleaved files never make the percentage step back;
            // 100 is let through even when repeated.
            if (onePercent > lastProgress || onePercent == 100) {
                lastProgress = onePercent;
                listener.onProgress(taskId, onePercent);
            }
        } else if (status == 2) {
            progress[pos] = 100;
            int onePercent = sum(progress) / totalCount;

            // Passes the whole savePaths list, not just this file's path.
            listener.onFileCompleted(taskId, savePaths);
            if (onePercent > lastProgress || onePercent == 100) {
                lastProgress = onePercent;
                listener.onProgress(taskId, onePercent);
            }
            // True only while every slot is 100, so a file still downloading keeps the sum below
            // the target.
            if (sum(progress) == (totalCount * 100)) {
                listener.onAllCompleted(taskId, savePaths);
            }
        } else if (status == 0) {
            listener.onError(taskId, status, totalCount, pos);
        } else if (status == 102) {
            listener.onStopped(taskId);
        } else if (status == 1) {
            listener.onPaused(taskId);
        } else {
            // Every remaining code, from the input checks or the download, goes to onError with
            // this file's index.
            listener.onError(taskId, status, totalCount, pos);
        }
    }

    private int sum(int[] array) {
        int total = 0;
        for (int i = 0; i < array.length; i++) {
            total += array[i];
        }
        return total;
    }


    /**
     * Returns 0 for usable input; the URL is checked before the path, so with both empty the
     * result is 111.
     */
    private int checkUrlAndPath(String url, String savePath) {
        FileLogger.logMaterialDownload(tag, "checkUrlAndPath enter :", url, " savePath = ", savePath);
        int status = 0;
        if (TextUtils.isEmpty(url)) {
            FileLogger.logMaterialDownload(tag, "checkUrlAndPath enter : STATUS_URL_ERROR");
            status = 111;
            return status;
        }
        if (TextUtils.isEmpty(savePath)) {
            FileLogger.logMaterialDownload(tag, "checkUrlAndPath enter : STATUS_SAVE_PATH_ERROR");
            status = 110;
            return status;
        }
        return status;
    }

    /**
     * Only raises the flag; each worker notices at its next chunk or after its current attempt,
     * then deletes its partial file.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Only raises the flag; workers return 1 at their next chunk or attempt end and keep the bytes
     * written so far.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Issues a full GET with default timeouts and reads only the declared length; any IOException
     * or unsuccessful response yields 0, which downloadItem reports as 101.
     */
    private long getContentLength(String httpurl) {
        long length = 0;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(httpurl)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // The string round trip leaves the number unchanged; it stays -1 when the server
                // sends no length.
                String contentLength = response.body().contentLength() + "";
                length = Long.parseLong(contentLength);

                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (response != null && request.headers() != null) {
                    response.body().close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return length;
    }

}
