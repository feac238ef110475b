/*
 * Downloads a file over HTTP into a partial file on disk, resuming from the bytes already there
 * with a Range header, and reports the outcome as an integer action code plus a string error code
 * stored on the item. download sends the request and sorts the response code; for 200 or 206 it
 * hands the body to saveStream, which appends it to the file in 16 KB chunks while pushing
 * progress and speed to the callback. openRangeConnection and fetchFileSize send similar GET
 * requests for a byte range or for the content length. All three follow 301/302/303 by recursing
 * on the Location header, counting each retry in the shared recursiveTime field and stopping after
 * three; download also restarts this way after a 416.
 */
package com.iqiyi.video.download.filedownload.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import com.iqiyi.video.download.filedownload.callback.BeanCallback;
import com.iqiyi.video.download.filedownload.helper.DownloadFileHelper;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.module.download.exbean.DownloadItem;

public class HttpDownloadAdapter<B extends DownloadItem> {

    private static final String DM_TAG = "DownloadHttpAdapter";

    /**
     * Polled by saveStream before every read; once it is false the copy loop stops with error
     * "10017" and action 1001.
     */
    private boolean running = true;
    /**
     * A field rather than a parameter, so the count builds up across nested calls and across all
     * three request methods of this instance. While it is below 3 a redirect or 416 restart is
     * followed; after that the method gives up.
     */
    private int recursiveTime = 0;

    /**
     * Returns 1000 only when saveStream reaches end of stream. Other outcomes return 1001, 1002 or
     * 1003, with the reason stored on the item as an error code. Example: with 5,000 bytes already
     * on disk the request carries "bytes=5000-"; a 206 reply with a content length of 3,000 sets
     * the file size to 3,000, and saveStream then raises it to 8,000.
     */
    public int download(Context context, B downloadItem, BeanCallback<B> callback) {
        int nextAction;
        URL fileUrl = null;

        try {
            fileUrl = new URL(downloadItem.getDownloadUrl());
        } catch (MalformedURLException e) {
            ExceptionUtils.printStackTrace(e);
            // A malformed URL fails before any connection is opened.
            downloadItem.setErrorCode("10006");
            return 1001;
        }

        int responseCode = -1;
        File downloadFile = new File(downloadItem.getDownloadingPath());
        // A missing file has length 0, so a fresh download asks for "bytes=0-".
        long fileSize = downloadFile.length();

        try {
            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            // Resume from the bytes already on disk
            connection.addRequestProperty("Range", "bytes=" + fileSize + "-");
            connection.addRequestProperty("qyid", DeviceUtils.getQyId(context));
            connection.addRequestProperty("NetType", DownloadFileHelper.getNetType(context));
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            DownloadFileHelper.addTrafficParamsToHeader(context, connection);
            // Sends the request; failures here are mapped to action codes by the catch blocks at
            // the end.
            responseCode = connection.getResponseCode();
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " file url:", fileUrl);
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " file path:", downloadItem.getDownloadPath());
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " response code:", responseCode);

            switch (responseCode) {
                // HttpURLConnection returns -1 when the reply is not valid HTTP.
                case -1:
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file return code:-1");
                    downloadItem.setErrorCode("10020");
                    nextAction = 1003;
                    break;
                case 200:
                    // A 200 reply carries the whole body, so the partial file is dropped and the
                    // write starts again from zero.
                    downloadItem.setCompleteSize(0);
                    DownloadFileHelper.deleteFileSafely(downloadFile);
                // A 200 falls through to here after clearing the partial file. The content length
                // is the whole body for 200 and only the remaining part for 206; saveStream adds
                // the completed size to it.
                case 206:
                    downloadItem.setFileSize(connection.getContentLength());
                    nextAction = saveStream(connection.getInputStream(), downloadItem, callback);
                    break;
                case 301:
                case 302:
                case 303:
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file return code:302");
                    String location = connection.getHeaderField("Location");

                    if (!TextUtils.isEmpty(location)) {
                        // The item keeps the new URL, so the recursive call and any later attempt
                        // use it. Error "10013" stays on the item unless saveStream is reached,
                        // which clears it.
                        downloadItem.setDownloadUrl(location);
                        downloadItem.setErrorCode("10013");

                        if (recursiveTime < 3) {
                            recursiveTime++;
                            DebugLog.log(DM_TAG, downloadItem.getFileName(), " recursive time:", recursiveTime);
                            nextAction = download(context, downloadItem, callback);
                        } else {
                            DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file 302 redirect exceed max times");
                            nextAction = 1001;
                        }
                    } else {
                        downloadItem.setErrorCode("10014");
                        nextAction = 1001;
                    }
                    break;
                case 416:
                    // Requested range not satisfiable: drop the partial file and start over
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file return code:416");
                    downloadItem.setErrorCode("10015");
                    // Clearing the size and the file makes the retry request "bytes=0-".
                    downloadItem.setCompleteSize(0);
                    DownloadFileHelper.deleteFileSafely(downloadFile);

                    if (recursiveTime < 3) {
                        recursiveTime++;
                        DebugLog.log(DM_TAG, downloadItem.getFileName(), " recursive time: = ", recursiveTime);
                        nextAction = download(context, downloadItem, callback);
                    } else {
                        DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file 416 exceed max times");
                        nextAction = 1001;
                    }
                    break;
                case 408:
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " download file return code:408");
                    downloadItem.setErrorCode("10021");
                    nextAction = 1003;
                    break;
                default:
                    downloadItem.setErrorCode("10016-" + responseCode);
                    nextAction = 1001;
                    break;
            }
        } catch (SocketTimeoutException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " get response code failed for:", e.getMessage());
            downloadItem.setErrorCode("10010");
            nextAction = 1003;
        } catch (SocketException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " get response code failed for:", e.getMessage());
            downloadItem.setErrorCode("10019");
            nextAction = 1003;
        } catch (IOException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " get response code failed for:", e.getMessage());
            downloadItem.setErrorCode("10007");
            nextAction = 1002;
        }

        return nextAction;
    }

    /**
     * Returns a connection whose response code is 200 or 206, ready for the caller to read, or
     * null on a malformed URL, any other status, a redirect without Location, or too many
     * redirects. I/O errors are not caught and reach the caller.
     */
    public HttpURLConnection openRangeConnection(String url, long begin, long end) throws IOException {
        URL fileUrl = null;
        HttpURLConnection connection = null;
        int responseCode = -1;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            ExceptionUtils.printStackTrace(e);
            return connection;
        }

        connection = (HttpURLConnection) fileUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.addRequestProperty("Connection", "Keep-Alive");
        StringBuilder bytes = new StringBuilder();

        // Example: begin 100 and end 199 give "bytes=100-199"; end -1, or any end not above begin,
        // gives "bytes=100-". A begin of -1 sends an empty Range value.
        if (begin != -1) {
            bytes.append("bytes=" + begin + "-");

            if (end != -1 && end > begin) {
                bytes.append(end);
            }
        }

        connection.addRequestProperty("Range", bytes.toString());
        connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        responseCode = connection.getResponseCode();
        DebugLog.log(DM_TAG, "get connection,url:", url);
        DebugLog.log(DM_TAG, "get connection,response code:", responseCode);

        switch (responseCode) {
            case 200:
            case 206:
                break;
            case 301:
            case 302:
            case 303:
                DebugLog.log(DM_TAG, "download file 302");
                String location = connection.getHeaderField("Location");

                if (!TextUtils.isEmpty(location)) {
                    if (recursiveTime < 3) {
                        recursiveTime++;
                        DebugLog.log(DM_TAG, "recursiveTime = ", recursiveTime);
                        // The redirect target is requested with the same range bounds, and its
                        // result replaces this connection.
                        connection = openRangeConnection(location, begin, end);
                    } else {
                        DebugLog.log(DM_TAG, "download file 302 redirect exceed max times");
                        connection = null;
                    }
                } else {
                    connection = null;
                }
                break;
            default:
                connection = null;
                break;
        }

        return connection;
    }

    /**
     * Sends a plain GET with no Range and reads the Content-Length. It returns -1 on any failure;
     * getContentLength also returns -1 when the length is unknown, so callers cannot tell the two
     * cases apart.
     */
    public long fetchFileSize(String fileurl) {
        long fileSize = 0;
        URL fileUrl = null;
        HttpURLConnection connection = null;
        int responseCode = -1;

        try {
            fileUrl = new URL(fileurl);
        } catch (MalformedURLException e) {
            ExceptionUtils.printStackTrace(e);
            fileSize = -1;
            return fileSize;
        }

        try {
            connection = (HttpURLConnection) fileUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            responseCode = connection.getResponseCode();
            DebugLog.log(DM_TAG, "get file size,url:", fileurl);
            DebugLog.log(DM_TAG, "get file size,response code:", responseCode);

            switch (responseCode) {
                case 200:
                case 206:
                    fileSize = connection.getContentLength();
                    break;
                case 301:
                case 302:
                case 303:
                    String location = connection.getHeaderField("Location");

                    if (!TextUtils.isEmpty(location)) {
                        if (recursiveTime < 3) {
                            recursiveTime++;
                            DebugLog.log(DM_TAG, "recursiveTime:", recursiveTime);
                            // The recursive call opens and disconnects its own connection; this
                            // level's connection is still closed in the finally block.
                            fileSize = fetchFileSize(location);
                        } else {
                            DebugLog.log(DM_TAG, "download file 302 redirect exceed max times");
                            fileSize = -1;
                        }
                    } else {
                        fileSize = -1;
                    }
                    break;
                default:
                    fileSize = -1;
                    break;
            }
        } catch (IOException e) {
            ExceptionUtils.printStackTrace(e);
            fileSize = -1;
        } catch (StackOverflowError e) {
            ExceptionUtils.printStackTrace(e);
            fileSize = -1;
        } catch (OutOfMemoryError e) {
            ExceptionUtils.printStackTrace(e);
            fileSize = -1;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }

        return fileSize;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    /**
     * Copies the response body to the end of the partial file and returns the action code.
     * Progress reports count bytes read, which can run up to one buffer ahead of what has been
     * written to disk.
     */
    private int saveStream(InputStream input, B downloadItem, BeanCallback<B> callback) {
        int nextAction = 0;
        byte[] buffer = null;
        long totalSize = 0;
        long completeSize = 0;
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInput = null;
        // Clears any code left by an earlier redirect or 416 so that a successful copy ends with
        // an empty error code.
        downloadItem.setErrorCode("");

        try {
            if (null == input) {
                nextAction = 1002;
                DebugLog.log(DM_TAG, downloadItem.getFileName(), " input stream is null");
                downloadItem.setErrorCode("10005");
                return nextAction;
            }

            buffer = new byte[16384];
            // This is the value download just set from Content-Length.
            long contentLen = downloadItem.getFileSzie();
            completeSize = downloadItem.getCompleteSize();
            File downloadFile = new File(downloadItem.getDownloadingPath());
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " content length:", contentLen);
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " complete size:", completeSize);

            // A non-positive length leaves the stored file size unchanged, but the copy still goes
            // ahead.
            if (contentLen <= 0) {
                DebugLog.e(DM_TAG, downloadItem.getFileName(), " error content length:", contentLen);
            } else {
                if (completeSize < 0) {
                    completeSize = 0;
                }

                // Example: a 206 reply of 3,000 bytes on top of 5,000 already saved gives a total
                // size of 8,000.
                totalSize = contentLen + completeSize;

                if (totalSize > 0 && totalSize != downloadItem.getFileSzie()) {
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " update total size:", totalSize);
                    downloadItem.setFileSize(totalSize);
                }
            }

            bufferedInput = new BufferedInputStream(input);
            // Append mode keeps the resumed bytes; for a 200 reply download has already deleted
            // the file, so writing starts from empty.
            outputStream = new FileOutputStream(downloadFile, true);
            int readlen = 0;
            int writeBeginPos = 0;
            long currentTime = System.currentTimeMillis();
            // From here on totalSize counts the bytes downloaded so far
            totalSize = completeSize;

            while (true) {
                if (!isRunning()) {
                    DebugLog.log(DM_TAG, downloadItem.getFileName(), " is abort while write stream to file");
                    downloadItem.setErrorCode("10017");
                    nextAction = 1001;
                    break;
                }

                long newTime = System.currentTimeMillis();
                // Fills only the rest of the buffer, so several short reads build up one full
                // 16,384-byte chunk.
                readlen = bufferedInput.read(buffer, writeBeginPos, 16384 - writeBeginPos);

                // End of stream: the partly filled buffer is written, the action becomes 1000, and
                // the callback receives the final size.
                if (readlen == -1) {
                    if (writeBeginPos > 0) {
                        outputStream.write(buffer, 0, writeBeginPos);
                    }

                    nextAction = 1000;

                    if (callback != null) {
                        downloadItem.setCompleteSize(totalSize);
                        callback.accept(downloadItem);
                    }

                    break;
                }

                totalSize += readlen;

                // Report progress and speed at most once per second
                if (newTime - currentTime >= 1000) {
                   // Bytes since the last report divided by elapsed milliseconds, times 1000.
                   // Example: 50,000 bytes in 1,250 ms gives 50,000 / 1,250 = 40, times 1000 =
                   // 40,000 bytes per second.
                   long fileSpeed = (totalSize - completeSize) / (newTime - currentTime) * 1000;
                   downloadItem.setSpeed(fileSpeed);
                   // Moves the baseline forward so the next report measures only new bytes.
                   completeSize = totalSize;
                   downloadItem.setCompleteSize(totalSize);

                   if (callback != null) {
                       callback.accept(downloadItem);
                   }

                   currentTime = newTime;
                }

                // Only write to disk once the buffer is full
                writeBeginPos += readlen;

                if (writeBeginPos < 16384) {
                    continue;
                }

                writeBeginPos = 0;
                outputStream.write(buffer, 0, 16384);
            }
        } catch (SocketTimeoutException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " download failed for:", e.getMessage());
            downloadItem.setErrorCode("10010");
            nextAction = 1003;
        } catch (SocketException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " download failed for:", e.getMessage());
            downloadItem.setErrorCode("10019");
            nextAction = 1003;
        } catch (IOException e) {
            DebugLog.log(DM_TAG, downloadItem.getFileName(), " download failed for:", e.getMessage());
            downloadItem.setErrorCode("10007");
            nextAction = 1002;
        } finally {
            // Each close has its own try so that a failure in one does not skip the others.
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }

            try {
                if (null != input) {
                    input.close();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }

            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }

        return nextAction;
    }

}
