package com.iqiyi.sdk.upload.callback;

import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;

/**
 * Callback contract for one upload; onComplete receives the request data alongside the result, so
 * a caller can match a completion to the request that produced it.
 */
public interface UploadCallback {
    /**
     *
     * @param progress 上传进度
     */
    void onProgress(int progress);

    /**
     *
     * @param errorCode 错误码
     * @param errorMsg 错误内容
     */
    void onError(int errorCode, String errorMsg);

    /**
     *
     * @param uploadResult 上传完成后的结果
     */
    void onComplete(UploadData data, UploadResult uploadResult);
}
