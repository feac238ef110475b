/*
 * Uploads one local file to a cloud service in byte-range pieces and reports progress, success or
 * failure. execute validates the request and gets a file ID and upload URL, either from PairCache
 * or from a cloud request. uploadInPieces then splits the file into batches of up to PIECES_BATCH
 * pieces, which uploadPieces sends concurrently; the next batch starts when the shared completed
 * count reaches a multiple of PIECES_BATCH. A failed piece is retried once, synchronously, by
 * verifyPiece. After every piece is accepted, notifyUploadFinished tells the server and
 * onUploadSuccess delivers the result to UploadStateObservable, the UploadCallback on the main
 * thread and the optional UploadReporter, while each step is appended to the shared log.
 */
package com.iqiyi.sdk.upload.request;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.iqiyi.sdk.upload.callback.UploadCallback;
import com.iqiyi.sdk.upload.callback2.ResultCallback;
import com.iqiyi.sdk.upload.callback2.UploadReporter;
import com.iqiyi.sdk.upload.callback2.UploadTask;
import com.iqiyi.sdk.upload.http.RequestSender;
import com.iqiyi.sdk.upload.http.request.HttpRequest;
import com.iqiyi.sdk.upload.http.request.UploadResponse;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;
import com.iqiyi.sdk.upload.observer.UploadStateObservable;
import com.iqiyi.sdk.upload.report.FileUtils;
import com.iqiyi.sdk.upload.report.PairCache;
import com.iqiyi.sdk.upload.report.UploadLog;
import com.iqiyi.sdk.upload.report.UploadRequests;
import com.iqiyi.sdk.upload.request.thread.MainThreadExecutor;
import com.iqiyi.sdk.upload.request.thread.ResultRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeFileUploader implements UploadTask {
    private static final String TAG = "LargeRequest";

    /**
     * Start and end of the whole upload in milliseconds; calcSpeed divides by their difference.
     */
    private long startTime;
    private long endTime;
    /**
     * Overall percentage: 0 after validation, 1 once the upload URL is known, 1 to 99 while pieces
     * finish, and 100 after the finish notice. It is written from OkHttp callback threads and read
     * when posting, hence volatile.
     */
    private volatile int progress;
    private Context context;
    private UploadCallback callback;
    private UploadData request;
    private UploadResult result;
    /**
     * Log buffer supplied by the caller; it may be null, in which case appendLog does nothing and
     * getLog returns an empty string.
     */
    private StringBuilder log;

    public LargeFileUploader(Context context, UploadData request, StringBuilder log, UploadCallback callback, UploadReporter listener) {
        // Holding the application context rather than the given one avoids keeping an Activity
        // alive for the length of the upload.
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
        this.result = new UploadResult();
        this.log = log;
        this.listener = listener;
    }

    @Override
    public void execute() {
        appendLog("LargeRequest: doRequest, " + request.toString());
        // Observers are told of the start before any check, so a rejected request still produces a
        // start followed by an error.
        UploadStateObservable.getInstance().notifyStart(request.getObserverKey(), result);
        startTime = System.currentTimeMillis();
        result.setUploadStartTime(startTime);
        // A missing context or callback, or an empty file path or type, is rejected with 102
        // before the file or network is touched.
        if (context == null || callback == null || TextUtils.isEmpty(request.getLocalfilePath()) || TextUtils.isEmpty(request.getFileType())) {
            appendLog("LargeRequest:some needed params are empty");
            onUploadFailure(102, "传参错误");
            UploadLog.errorWithTag(TAG, "some needed params are empty");
            return;
        }
        result.setFilePath(request.getLocalfilePath());
        result.setObserverKey(request.getObserverKey());
        // Progress 0 is published once the parameters pass, before the file itself is checked.
        progress = 0;
        notifyProgress();
        UploadLog.debugWithTag(TAG, "upload progress " + progress);
        File declaredFile = new File(request.getLocalfilePath());
        // The file must exist and be non-empty: a missing file gives 104 and a zero-length file
        // gives 101.
        if (!declaredFile.exists()) {
            appendLog("LargeRequest:file does not exist");
            onUploadFailure(104, "文件不存在");
            UploadLog.errorWithTag(TAG, "file does not exist");
            return;
        }
        if (declaredFile.length() <= 0) {
            appendLog("LargeRequest:file size invalid");
            onUploadFailure(101, "文件大小错误");
            UploadLog.errorWithTag(TAG, "file size invalid");
            return;
        }
        String fileID;
        String uploadUrl;
        // PairCache maps the local path to [fileID, uploadUrl]; a hit skips the cloud request
        // entirely.
        String[] pair = PairCache.get(request.getLocalfilePath());
        if (pair != null) {
            fileID = pair[0];
            result.setFileID(fileID);
            uploadUrl = pair[1];
        } else {
            // On success, requestUploadUrl has also stored the file ID in result, which the check
            // below reads.
            uploadUrl = requestUploadUrl();
            // The pair is cached only after both values are checked; requestUploadUrl has already
            // reported any failure, so this branch only returns.
            if (TextUtils.isEmpty(result.getFileID()) || TextUtils.isEmpty(uploadUrl)) {
                UploadLog.errorWithTag(TAG, "get fileID and uploadUrl failed");
                return;
            }
            PairCache.put(request.getLocalfilePath(), result.getFileID(), uploadUrl);
        }

        // Progress 1 marks that the upload target is known; piece progress starts from this floor.
        progress = 1;
        notifyProgress();
        UploadLog.debugWithTag(TAG, "upload progress " + progress);
        // This callback chains the stages: once every piece is accepted it sends the finish
        // notice, and only that notice's success leads to onUploadSuccess, while piece errors and
        // finish errors both end in onUploadFailure.
        uploadInPieces(uploadUrl, request, new UploadCallback() {
            @Override
            public void onComplete(UploadData request, UploadResult result) {
                UploadLog.debugWithTag(TAG, "upload file block success");
                appendLog("LargeRequest:upload file block success");
                notifyUploadFinished(new UploadCallback() {
                    @Override
                    public void onComplete(UploadData request, UploadResult result) {
                        appendLog("LargeRequest:notityUploadFinish success");
                        onUploadSuccess();
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Ignores its argument and republishes the field, which
                        // notifyUploadFinished has just set to 100.
                        notifyProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        UploadLog.errorWithTag(TAG, "notityUploadFinish failed");
                        onUploadFailure(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                // Piece progress arrives on OkHttp threads and is copied into the field before
                // being published.
                LargeFileUploader.this.progress = progress;
                UploadLog.debugWithTag(TAG, "upload progress " + LargeFileUploader.this.progress);
                notifyProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                UploadLog.errorWithTag(TAG, "upload file block failed");
                appendLog("LargeRequest:upload file block failed");
                onUploadFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Cancels the queued and running calls on the shared OkHttp client whose tag is this
     * uploader's requestTag, so calls belonging to other uploads are left alone. Both lists are
     * walked while holding the dispatcher's monitor.
     */
    public void cancelRequests() {
        Dispatcher dispatcher = RequestSender.getClient().dispatcher();
        if (dispatcher == null) {
            return;
        }
        synchronized (dispatcher) {
            for (Call e : dispatcher.queuedCalls()) {
                if (e == null || e.request() == null) {
                    return;
                }
                if (requestTag.equals(e.request().tag())) {
                    e.cancel();
                }
            }

            for (Call e : dispatcher.runningCalls()) {
                if (e == null || e.request() == null) {
                    return;
                }
                if (requestTag.equals(e.request().tag())) {
                    e.cancel();
                }
            }
        }
    }

    /**
     * Asks the cloud service for a file ID and upload URL. On success it stores the file ID in
     * result and returns the URL; every failure path reports through onUploadFailure and returns
     * null, so the caller only has to test the two values.
     */
    private String requestUploadUrl() {
        HttpRequest httpRequest = UploadRequests.buildCloudRequest(request.getAccessToken(), request.getAuthToken(), request.getRole(),
                request.getFileType(), request.getFileSize(), request.getShareType(), request.getShareExpire(), request.getBusiType());
        String fileID = null;
        String uploadURL = null;
        try {
            // Runs synchronously on the calling thread and is tagged so cancelRequests can abort
            // it.
            Response response = RequestSender.execute(requestTag, httpRequest);
            if (response == null) {
                onUploadFailure(208, "getUploadFileID error, response is null");
                return uploadURL;
            }

            if (!response.isSuccessful()) {
                onUploadFailure(208, "getUploadFileID error:" + response.toString());
                return uploadURL;
            }

            String result = response.body().string();
            if (TextUtils.isEmpty(result)) {
                onUploadFailure(202, "getUploadFileID error:" + response.toString());
                return uploadURL;
            }

            try {
                JSONObject object = new JSONObject(result);
                String code = object.optString("code");
                String msg = object.optString("msg");
                // Only A00000 carries data. A few known server codes map to the SDK error codes
                // 205, 207, 206 and 102, and any other code becomes 203 with the raw body.
                if ("A00000".equals(code)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data == null) {
                        onUploadFailure(203, result);
                        return uploadURL;
                    }
                    fileID = data.optString("file_id");
                    uploadURL = data.optString("upload_url");
                    // Both fields must be present: a half-filled data object is a 203 failure, and
                    // the URL is cleared so nothing gets cached.
                    if (!TextUtils.isEmpty(fileID) && !TextUtils.isEmpty(uploadURL)) {
                        this.result.setFileID(fileID);
                    } else {
                        onUploadFailure(203, result);
                        uploadURL = null;
                    }
                } else if ("A00018".equals(code)) {
                    onUploadFailure(205, "getUploadFileID error:" + msg);
                } else if ("A21332".equals(code) || "Q00001".equals(code)) {
                    onUploadFailure(207, "getUploadFileID error:" + msg);
                } else if ("A21327".equals(code)) {
                    onUploadFailure(206, "getUploadFileID error:" + msg);
                } else if ("A00010".equals(code) || "A00012".equals(code)) {
                    onUploadFailure(102, "getUploadFileID error:" + msg);
                } else {
                    onUploadFailure(203, "getUploadFileID error:" + result);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                onUploadFailure(203, result);
            }
        } catch (IOException e) {
            onUploadFailure(208, "getUploadFileID error");
            e.printStackTrace();
        }
        return uploadURL;
    }

    /**
     * A piece covers PIECE_SIZE + 1 bytes because both ends of its range are inclusive.
     */
    private static final int PIECE_SIZE = 300 * 1024;
    /**
     * Number of pieces sent concurrently before waiting for the whole batch to finish.
     */
    private static final int PIECES_BATCH = 10;

    /**
     * Counts pieces from the declared file size rather than the length on disk. It then resets the
     * shared counter, prepares a builder holding the upload URL and common headers, and starts the
     * first batch at byte 0.
     */
    private void uploadInPieces(String uploadURL, UploadData request, final UploadCallback callback) {
        long end = request.getFileSize() - 1;
        long start = 0;
        // Each piece spans PIECE_SIZE + 1 bytes and each full batch PIECES_BATCH * PIECE_SIZE + 1
        // bytes; for a 1000000-byte file that is 4 pieces.
        long total = end - start + 1;
        long batchBytes = PIECES_BATCH * PIECE_SIZE + 1;
        // The second term is a ceiling division of the leftover bytes. For 7000000 bytes, two full
        // batches of 3072001 give 20 pieces, and the 855998 bytes left need (855998 + 307200) /
        // 307201 = 3 more, so count is 23; a leftover of 0 adds nothing.
        int count = (int) (PIECES_BATCH * (total / batchBytes) + (total % batchBytes + PIECE_SIZE) / (PIECE_SIZE + 1));
        UploadLog.debug("file piece upload, total :" + start + "-" + end);
        appendLog("LargeRequest:file piece upload, total :" + start + "-" + end);

        // Reset before any piece is sent, since onSuccess compares this counter with count to
        // detect completion and batch edges.
        completedPieces = 0;
        Request.Builder builder = new Request.Builder();
        builder.url(uploadURL);
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("Connection", "Keep-Alive");
        headersBuilder.add("Accept-Encoding", "gzip,deflate");
        Headers headers = headersBuilder.build();
        builder.headers(headers);
        uploadPieces(builder, count, start, end, callback);
    }

    /**
     * Tells the server asynchronously that all pieces are in. A successful answer sets share_url
     * when its data parses as JSON, sets progress to 100 and calls doneCallback.onComplete; data
     * that does not parse is only logged and does not block completion. A non-success answer gives
     * 202, and a transport error passes the sender's code through.
     */
    private void notifyUploadFinished(final UploadCallback doneCallback) {
        HttpRequest httpRequest = UploadRequests.buildFileInfoRequest(request.getAuthToken(), result.getFileID());
        RequestSender.enqueue(requestTag, httpRequest, new ResultCallback<String>() {
            @Override
            public void reportProgress(int progress) {

            }

            @Override
            public void reportResult(String result) {
                UploadResponse response = new UploadResponse(result);
                if (response.isSuccess()) {
                    UploadLog.debugWithTag(TAG, "notify finish success ");
                    try {
                        LargeFileUploader.this.result.setShareURL(new JSONObject(response.getData()).optString("share_url"));
                    } catch (JSONException e) {
                        UploadLog.errorWithTag(TAG, "finish answer without data " + result);
                    }
                    progress = 100;
                    doneCallback.onProgress(progress);
                    UploadLog.debugWithTag(TAG, "upload progress " + progress);
                    doneCallback.onComplete(request, LargeFileUploader.this.result);
                } else {
                    UploadLog.errorWithTag(TAG, "notify finish failed " + response.getMsg());
                    doneCallback.onError(202, "notityUploadFinish error:" + result);
                }
            }

            @Override
            public void reportError(int errorCode, String msg) {
                UploadLog.errorWithTag(TAG, "notify finish failed " + msg);
                doneCallback.onError(errorCode, "notityUploadFinish error:" + msg);
            }
        });
    }

    /**
     * Outcome of one piece; onFailure carries the piece's range and an SDK error code.
     */
    private interface PieceCallback {
        void onSuccess();
        void onFailure(long start, long end, int errorCode);
    }

     // Sends up to PIECES_BATCH pieces from start; the next batch is started once every PIECES_BATCH pieces are done.
     private void uploadPieces(final Request.Builder builder, final int pieceTotal, final long start, final long end, final UploadCallback callback) {
         // packageEnd is the inclusive last byte of this batch: PIECES_BATCH * PIECE_SIZE past
         // start, or the file's last byte if that comes first. From start 0 it is 3072000, so the
         // next batch starts at 3072001.
         final long packageEnd = start + PIECES_BATCH * PIECE_SIZE < end ? start + PIECES_BATCH * PIECE_SIZE : end;
         long t1s = start;
         // The first piece ends PIECE_SIZE bytes past its start, clamped to the batch end.
         long t1e = t1s + PIECE_SIZE > packageEnd ? packageEnd : t1s + PIECE_SIZE;

         String filePath = request.getLocalfilePath();
         // Read once per batch; every piece in the batch is checked against this file ID.
         final String fileID = result.getFileID();
         while (t1s <= packageEnd) {
             // Loop values are copied into finals so that each callback logs and retries its own
             // range.
             final long pieceStartPos = t1s;
             final long pieceEndPos = t1e;
             final long pEnd = packageEnd;
             // Each piece is sent from its own copy of the builder, since retries and the next
             // batch run on other callback threads.
             uploadPiece(builder.build().newBuilder(), t1s,  t1e, filePath, fileID, new PieceCallback() {
                 @Override
                 public void onSuccess() {
                     UploadLog.debugWithTag(TAG, "file piece upload success :"+ pieceStartPos + "-" + pieceEndPos);
                     // The increment, progress update and snapshot are done under the lock because
                     // pieces finish on several OkHttp threads at once.
                     lock.lock();
                     completedPieces ++;
                     int done = completedPieces;
                     // Integer progress from 1 to 99; with 4 pieces the steps are 25, 50, 74 and
                     // 99.
                     progress = 1 + 98 * completedPieces / pieceTotal;
                     callback.onProgress(progress);
                     lock.unlock();

                     // Uses the count taken under the lock, so each count is acted on only once.
                     if (done == pieceTotal) {
                         callback.onComplete(request, result);
                     } else if (done % PIECES_BATCH == 0) {
                         // A full batch always holds exactly PIECES_BATCH pieces and only one
                         // batch is in flight at a time, so a multiple of PIECES_BATCH completions
                         // means the current batch is done; the next one starts one byte after its
                         // end.
                         uploadPieces(builder, pieceTotal, pEnd + 1, end, callback);
                     }
                 }

                 @Override
                 public void onFailure(long start, long end, int errorCode) {
                     UploadLog.errorWithTag(TAG, "file piece upload failed: " + pieceStartPos + "-" + pieceEndPos);
                     appendLog("LargeRequest:file piece upload failed: " + pieceStartPos + "-" + pieceEndPos);
                     try {
                         // Waits one second on the OkHttp callback thread before the single
                         // synchronous retry.
                         Thread.sleep(1000);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }

                     // verifyPiece re-sends the same range from a fresh copy of the builder, and
                     // its success is counted exactly like a first-try success.
                     boolean success = verifyPiece(builder.build().newBuilder(), filePath, fileID, pieceStartPos, pieceEndPos);
                     if (success) {
                         onSuccess();
                     } else {
                         // Other in-flight pieces of this upload are cancelled. The failed flag,
                         // checked and set under the lock, keeps onError to one call even when
                         // several pieces give up.
                         cancelRequests();
                         UploadLog.errorWithTag(TAG, "retry file piece failed: " + pieceStartPos + "-" + pieceEndPos);
                         appendLog("LargeRequest:retry file piece failed: " + pieceStartPos + "-" + pieceEndPos);
                         lock.lock();
                         if (!failed) {
                             failed = true;
                             callback.onError(errorCode, "分片上传失败");
                         }
                         lock.unlock();
                     }
                 }
             });

             // Advances to the byte after the last piece; t1e is clamped to packageEnd and the
             // loop stops once t1s passes the batch edge.
             t1s = t1e + 1;
             t1e = t1s + PIECE_SIZE;
             if (t1e > packageEnd) {
                 t1e = packageEnd;
             }
             if (t1s > packageEnd) {
                 break;
             }
         }
     }

    // Uploads one piece asynchronously and checks the accepted range reported by the server.
    private void uploadPiece(Request.Builder builder, final long start, final long end, String filePath, final String fileID, final PieceCallback pieceCallback) {
        if (!FileUtils.fileExists(filePath)) {
            pieceCallback.onFailure(start, end, 104);
        } else if (FileUtils.getFileSize(filePath) <= 0) {
            pieceCallback.onFailure(start, end, 101);
        } else {
            // Piece length as an int; ranges are inclusive, so 0-307200 is 307201 bytes.
            final int pSize = (int) (end - start + 1);
            // Filled by attachPieceBody with the digest actually sent, so it can be compared with
            // the server's range_md5.
            final StringBuilder md5 = new StringBuilder();
            // A null result means the range could not be read in full, which is reported as 101.
            if (attachPieceBody(builder, filePath, start, end, pSize, fileID, md5) == null) {
                pieceCallback.onFailure(start, end, 101);
            } else {
                // Tagged so cancelRequests can find this call among the client's queued and
                // running calls.
                builder.tag(requestTag);
                final Request pieceRequest = builder.build();
                RequestSender.getClient().newCall(pieceRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        appendLog("LargeRequest:pieceUpload with error response, request  is:" + pieceRequest.toString());
                        pieceCallback.onFailure(start, end, 208);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() == null) {
                            appendLog("LargeRequest:pieceUpload with empty response, response  is:" + response.toString());
                            pieceCallback.onFailure(start, end, 202);
                        } else {
                            String responseStr = response.body().string();
                            if (TextUtils.isEmpty(responseStr)) {
                                appendLog("LargeRequest:pieceUpload response, response  is:" + response.toString());
                                pieceCallback.onFailure(start, end, 203);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    String code = jsonObject.optString("code");
                                    String fileId = jsonObject.optString("file_id");
                                    String range_md5 = jsonObject.optString("range_md5");
                                    int uploadRangeLen = jsonObject.optInt("file_range_accepted");
                                    // A piece counts only if the server answers A00000, echoes
                                    // this file ID, accepts exactly pSize bytes and reports the
                                    // same MD5; any mismatch gives 203. When no digest was made,
                                    // md5 is empty and matches only an absent or empty range_md5,
                                    // because optString returns an empty string for a missing key.
                                    if (!"A00000".equals(code)) {
                                        appendLog("LargeRequest:pieceUpload response, response  is:" + response.toString());
                                        pieceCallback.onFailure(start, end, 203);
                                    } else if (fileID.equals(fileId)
                                            && pSize == uploadRangeLen
                                            && TextUtils.equals(md5.toString(), range_md5)) {
                                        pieceCallback.onSuccess();
                                    } else {
                                        appendLog("LargeRequest:pieceUpload response, response  is:" + response.toString());
                                        pieceCallback.onFailure(start, end, 203);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    appendLog("LargeRequest:pieceUpload response, response  is:" + response.toString());
                                    pieceCallback.onFailure(start, end, 203);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // Re-sends a piece synchronously and reports whether the server accepted it.
    private boolean verifyPiece(final Request.Builder builder, String filePath, String fileID, long t1s, long t1e) {
        boolean success = false;
        if (!FileUtils.fileExists(filePath)) {
            success = false;
        } else if (FileUtils.getFileSize(filePath) <= 0) {
            success = false;
        } else {
            int pSize = (int) (t1e - t1s + 1);
            StringBuilder md5 = new StringBuilder();
            if (attachPieceBody(builder, filePath, t1s, t1e, pSize, fileID, md5) == null) {
                success = false;
            } else {
                builder.tag(requestTag);
                Request t = builder.build();
                try {
                    Response response = RequestSender.getClient().newCall(t).execute();
                    if (response.body() == null) {
                        success = false;
                    } else {
                        String responseStr = response.body().string();
                        if (TextUtils.isEmpty(responseStr)) {
                            success = false;
                        } else {
                            UploadResponse uploadResponse = new UploadResponse(responseStr);
                            if (!uploadResponse.isSuccess() && TextUtils.isEmpty(uploadResponse.getData())) {
                                success = false;
                            } else {
                                String pieceInfo = uploadResponse.getData();
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(pieceInfo);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    return false;
                                }
                                String fileId = jsonObject.optString("file_id");
                                String range_md5 = jsonObject.optString("range_md5");
                                int uploadRangeLen = jsonObject.optInt("file_range_accepted");
                                // Applies the same three checks as uploadPiece: file ID, accepted
                                // length and digest.
                                success = fileID.equals(fileId)
                                        && pSize == uploadRangeLen
                                        && TextUtils.equals(md5.toString(), range_md5);
                            }

                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Reads bytes start..end of the file into memory, sets the file_id, range_md5 and range
     * headers, and attaches the bytes as an octet-stream POST body. It modifies and returns the
     * builder it was given, or returns null on failure, which is why each caller passes a fresh
     * copy per piece.
     */
    private Request.Builder attachPieceBody(Request.Builder builder, String filePath, long start, long end, int pieceSize, String fileID, StringBuilder md5) {
        Request.Builder newBuilder = builder;
        byte[] data = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            inputStream.skip(start);
            data = new byte[pieceSize];
            // A single read must return the whole piece; a short read, such as when the file ends
            // before end, discards the data so the caller reports failure.
            if (inputStream.read(data) != pieceSize) {
                data = null;
            }
        } catch (FileNotFoundException e) {
            UploadLog.errorWithTag(TAG, "error = " + e);
            data = null;
        } catch (IOException e) {
            UploadLog.errorWithTag(TAG, "error = " + e);
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    UploadLog.errorWithTag(TAG, "error = " + e);
                }
            }
        }

        if (data == null) {
            newBuilder = null;
        } else {
            StringBuilder rangeBuilder = new StringBuilder();
            // Inclusive byte range, e.g. "307201-614401" for the second piece.
            rangeBuilder.append(start).append("-").append(end);
            try {
                newBuilder.removeHeader(REQUEST_ID_FILE_ID);
                newBuilder.header(REQUEST_ID_FILE_ID, fileID);
                String t = FileUtils.toMd5(data);
                // If no digest is produced, the piece is sent without a range_md5 header.
                if (!TextUtils.isEmpty(t)) {
                    md5.append(t);
                    newBuilder.removeHeader(REQUEST_ID_RANGE_MD5);
                    newBuilder.header(REQUEST_ID_RANGE_MD5, t);
                }
                newBuilder.removeHeader(REQUEST_ID_RANGE);
                newBuilder.header(REQUEST_ID_RANGE, rangeBuilder.toString());
            } catch (IndexOutOfBoundsException ex) {
                newBuilder = null;
            }
        }
        if (newBuilder != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
            newBuilder.post(body);
        }
        return newBuilder;
    }

    /**
     * Average speed in bytes per millisecond: 1000000 bytes over 2000 ms gives 500. It returns 0
     * when no time has passed rather than dividing by zero.
     */
    private long calcSpeed(long fileSize) {
        long time = endTime - startTime;
        return time > 0 ? fileSize / time : 0;
    }

    /**
     * Final step on success. End time and speed are stamped before observers, user metadata and
     * the main-thread callback see the result, and the reporter receives the full log last.
     */
    private void onUploadSuccess() {
        endTime = System.currentTimeMillis();
        result.setUploadEndTime(endTime);
        long speed = calcSpeed(request.getFileSize());
        result.setUploadSpeed(speed);
        appendLog("LargeRequest: postOnMainSuccess, " + result.toString());
        UploadStateObservable.getInstance().notifyFinish(request.getObserverKey(), result);
        UploadRequests.sendUserMeta(context, request, result);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(request, result);
            }
        });

        // Only success clears the cache entry, so after a failure the same file ID and URL are
        // reused on the next attempt for this path.
        PairCache.remove(request.getLocalfilePath());

        if (listener != null) {
            listener.onBlockUploaded(request, result, getLog());
        }
    }


    private void notifyProgress() {
        UploadStateObservable.getInstance().notifyProgress(request.getObserverKey(), result, progress);
        // The current progress is handed to the runnable when posting, so the main-thread callback
        // gets the value of that moment even if pieces advance the field before it runs.
        MainThreadExecutor.getInstance().post(new ResultRunnable<Integer>(progress) {
            @Override
            public void run() {
                callback.onProgress(getValue());
            }
        });
    }

    /**
     * Validation, URL, piece and finish failures all end here. The user callback receives the
     * whole accumulated log as its message rather than errorMsg, which reaches it only through the
     * log line appended first.
     */
    private void onUploadFailure(final int errorCode, final String errorMsg) {
        appendLog("LargeRequest: postOnMainFailed, errorCode = " + errorCode + ",errorMsg = " + errorMsg);
        endTime = System.currentTimeMillis();
        result.setUploadEndTime(endTime);
        UploadStateObservable.getInstance().notifyError(request.getObserverKey(), result, errorCode);

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, getLog());
            }
        });
        if (listener != null) {
            listener.onBlockFailed(request, result, getLog(), errorCode);
        }
    }

    private void appendLog(String log) {
        if (this.log != null) {
            // Each entry is prefixed with the current time and the request's uid as [time-uid],
            // one entry per line.
            this.log.append("[").append(UploadRequests.currentTime()).append("-").append(request.getUid()).append("] ").append(log).append("\n");
        }
    }

    public String getLog() {
        return log != null ? log.toString() : "";
    }

    /**
     * Pieces completed across all batches; it is read and written under lock.
     */
    private volatile int completedPieces = 0;
    private Lock lock = new ReentrantLock();
    /**
     * Set once, under lock, by the first piece whose retry fails, so onError runs at most once per
     * upload.
     */
    private boolean failed = false;

    /**
     * Optional; it is told about success or failure together with the log, and may be null.
     */
    private UploadReporter listener;


    /**
     * Identity-only object unique to this uploader; every OkHttp call it makes carries it as a tag
     * so cancelRequests can pick them out.
     */
    private Object requestTag = new Object();
    /**
     * Header names sent with each piece: the inclusive byte range, its MD5 and the file ID.
     */
    private static final String REQUEST_ID_RANGE = "range";
    private static final String REQUEST_ID_RANGE_MD5 = "range_md5";
    private static final String REQUEST_ID_FILE_ID = "file_id";

}
