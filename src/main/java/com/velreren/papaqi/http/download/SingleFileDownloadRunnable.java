/*
 * Downloads one file over HTTP GET into a local path and checks it against an expected MD5,
 * reporting through a DownloadStatusListener. run() pushes the work onto another ThreadUtils
 * thread, where downloadWithRetry first runs checkUrlAndPath, then up to two downloadFile
 * attempts, and the final status goes to updateProcess. Status codes are plain ints: 0 means ready
 * to download, 2 finished and verified, 113 a progress update, 102 a user stop, and 104 to 111
 * errors. The userStopped flag and the progress field are shared by the download loop and
 * updateProcess.
 */
package com.velreren.papaqi.http.download;

import android.text.TextUtils;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.file.FileUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.velreren.basecore.thread.ThreadUtils;

/**
 * 负责下载单个文件的task
 */
public class SingleFileDownloadRunnable implements Runnable {

    /**
     * Last whole percentage sent to onStatus; progress callbacks fire only when the rounded value
     * rises above it, so each percent is reported at most once.
     */
    private int progress;
    private String url; //  文件请求地址
    private String savePath; //文件保存路径

    private String md5; //文件md5
    private String logTag = "SingleFileDownloadRunnable";
    //下载回调，成功失败
    private DownloadStatusListener listener;

    //用户停止标志
    private volatile boolean userStopped = false;

    /**
     * resultVideoPath is stored as savePath; md5 must be non-empty or checkUrlAndPath rejects the
     * request with 110.
     */
    public SingleFileDownloadRunnable(String url, String resultVideoPath,
                                      String md5, DownloadStatusListener listener) {
        this.url = url;
        this.savePath = resultVideoPath;
        this.md5 = md5;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The final status goes through updateProcess with 1 and 1 as lengths, so its
                // guard against a non-positive length never turns the result into 109.
                int status = downloadWithRetry();
                updateProcess(status, 1, 1);
            }
        }, "SingleFileDownloadRunnable");
    }

    /**
     * 下载失败时最多尝试两次
     */
    private int downloadWithRetry() {
        // Two attempts in total: returns 2 as soon as one succeeds, 102 if the stop flag is seen
        // after an attempt, otherwise the last attempt's error code, with a one-second pause after
        // each failed attempt.
        final int MAX_RETRY = 2;
        // If a file on disk already matches the MD5 this is 2 and the loop is skipped; validation
        // errors 110 or 111 are likewise returned without any network access.
        int status = checkUrlAndPath();
        if (status == 0) {
            for (int i = 0; i < MAX_RETRY; i++) {
                status = downloadFile();
                FileLogger.log(logTag, "downloadVideoWithRetry run download retryCount = ", i + 1, " status = ", status);
                if (userStopped) {
                    FileLogger.log(logTag, "downloadVideoWithRetry run download stop = true");
                    return 102;
                }
                if (status == 2)
                    return status;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
        return status;
    }

    private int downloadFile() {
        FileLogger.log(logTag, "downloadFile enter");
        // Reads in 128 KB chunks; the stop flag is checked after each read, before that chunk is
        // written.
        int bufferSize = 128 * 1024;
        long total = 0;
        byte[] buffer = new byte[bufferSize];
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream output = null;
        try {
            //创建连接
            URL downloadUrl = new URL(url);
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            //set timeout
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            //set request method
            urlConnection.setRequestMethod("GET");
            //set request header
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setDoOutput(false);
            inputStream = urlConnection.getInputStream();
            // Opening the output truncates any existing file at savePath, so each retry starts
            // from an empty file.
            output = new FileOutputStream(savePath);

            if (userStopped) {
                FileLogger.log(logTag, "downloadFile STATUS_USER_STOP");
                return 102;
            }
            while (true) {
                int count = inputStream.read(buffer, 0, bufferSize);
                if (count == -1) {
                    //正常结束
                    FileLogger.log(logTag, "downloadFile download finish total = ", total);
                    break;
                }
                if (userStopped) {
                    FileLogger.log(logTag, "downloadFile STATUS_USER_STOP");
                    return 102;
                }
                total += count;
                output.write(buffer, 0, count);
                // Progress is sent only when the server gives a positive Content-Length; with an
                // unknown length the file still downloads but no 113 updates go out.
                int contentLength = urlConnection.getContentLength();
                if (contentLength > 0) {
                    updateProcess(113, total, contentLength); //更新进度
                }
            }
        } catch (ConnectException e) {
            // The specific catches come before the generic one: refused connection 104, other
            // socket errors 105, unresolved host 106, anything else 107.
            FileLogger.log(logTag, "downloadFile download error ConnectException");
            return 104;
        } catch (SocketException e) {
            FileLogger.log(logTag, "downloadFile download error SocketException");
            return 105;
        } catch (UnknownHostException e) {
            FileLogger.log(logTag, "downloadFile download error UnknownHostException");
            return 106;
        } catch (Exception e) {
            FileLogger.log(logTag, "downloadFile download error Exception");
            return 107;
        } finally {
            // Runs on every exit, including the early 102 returns, so streams are closed and the
            // connection released; errors while closing are swallowed.
            try {
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            } catch (Exception ignored) {
            }
        }
        // Reached only after a complete read; md5 is non-empty here because downloadFile runs only
        // when checkUrlAndPath returned 0. A mismatch deletes the file and returns 107, which lets
        // the retry loop try again.
        String realMd5 = FileUtils.getMd5(savePath);
        if (!md5.equals(realMd5)) {
            FileLogger.log(logTag, "downloadFile md5 mismatch");
            FileUtils.deleteFile(savePath);
            return 107;
        }
        return 2;
    }

    /**
     * Routes a status to the listener: a null listener drops it, a non-positive currentLength
     * becomes 109 via onResult, and a set stop flag overrides the status with 102.
     */
    private synchronized void updateProcess(int status, long totalLength, long currentLength) {

        if (listener == null) {
            AppLogger.logError(logTag, "updateProcess listener == null");
            return;
        } else if (currentLength <= 0) {
            AppLogger.logError(logTag, "invalid file size, return error");
            listener.onResult(109);
            return;
        } else if (userStopped) {
            status = 102;
        }
        if (status == 113) {
            // Example: 131072 bytes of a 1,000,000-byte file gives 13.1072, rounded to 13; a later
            // chunk reaching 13.4 rounds to 13 again and sends nothing. Math.rint rounds halves to
            // even, so 12.5 becomes 12.
            double rawProcess = totalLength * 100.0f / currentLength;
            int round = (int) Math.rint(rawProcess);
            if (round > progress) {//每增加1则回调
                progress = round;
                listener.onStatus(progress);
            }
        } else if (status == 2) { //认为下载成功
            progress = 100;
            //1. 更新进度
            listener.onStatus(progress);
            //2. 下载完成
            listener.onFailed(savePath);
        } else if (status == 0) {
            listener.onResult(status);
        } else if (status == 102) {
            listener.onStart();
        } else
            listener.onResult(status);
    }

    /**
     * Returns 0 when a fresh download is needed, 2 when a non-empty file already at savePath has
     * the expected MD5, 111 for an empty url and 110 for an empty path or md5; a stale file with a
     * different MD5 is deleted before returning 0.
     */
    private int checkUrlAndPath() {
        FileLogger.log(logTag, "checkUrlAndPath enter :", url, " resultPath = ", savePath);

        if (TextUtils.isEmpty(url)) {
            FileLogger.log(logTag, "checkUrlAndPath enter : STATUS_URL_ERROR");
            return 111; // url错误
        } else if (TextUtils.isEmpty(savePath)) {
            FileLogger.log(logTag, "checkUrlAndPath enter : STATUS_SAVE_PATH_ERROR");
            return 110; // 存储路径错误
        } else if (TextUtils.isEmpty(md5)) {
            FileLogger.log(logTag, "checkUrlAndPath enter : STATUS_MD5_ERROR");
            return 110; // md5错误
        } else if (FileUtils.isNonEmptyFile(savePath)) {
            FileLogger.log(logTag, "checkUrlAndPath enter : CHECK_MD5");
            String realMd5 = FileUtils.getMd5(savePath);
            if (realMd5.equals(md5)) {
                FileLogger.log(logTag, "checkUrlAndPath enter : STATUS_FINISH");
                return 2; // 完成
            } else {
                FileLogger.log(logTag, "checkUrlAndPath enter : DELETE_OLD_FILE");
                FileUtils.deleteFile(savePath);
            }
        }
        return 0;
    }
}
