/*
 * Notified when an upload ends, with the request, its result and the accumulated log; failures
 * also carry an error code.
 */
package com.iqiyi.sdk.upload.callback2;

import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;

public interface UploadReporter {
    void onBlockUploaded(UploadData request, UploadResult result, String log);
    void onBlockFailed(UploadData request, UploadResult result, String log, int errCode);
}
