package com.iqiyi.sdk.upload.report;

import android.content.Context;

import com.iqiyi.sdk.upload.callback2.ResultCallback;
import com.iqiyi.sdk.upload.http.RequestSender;
import com.iqiyi.sdk.upload.http.method.HttpMethod;
import com.iqiyi.sdk.upload.http.method.UploadUrls;
import com.iqiyi.sdk.upload.http.request.HttpRequest;
import com.iqiyi.sdk.upload.meta.UploadMetaBuilder;
import com.iqiyi.sdk.upload.model.UploadData;
import com.iqiyi.sdk.upload.model.UploadResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the requests of the split upload (upload url, finish notice) and sends the file meta
 * after an upload.
 */
public class UploadRequests {

    public static HttpRequest buildCloudRequest(String accessToken, String authToken, String role, String fileType,
                                                long fileSize, String shareType, String shareExpire, String busiType) {
        HttpRequest request = new HttpRequest(UploadUrls.splitUploadRequestUrl, HttpMethod.POST);
        request.addQueryParam("access_token", DeviceInfo.encode(accessToken));
        request.addQueryParam("auth_token", DeviceInfo.encode(authToken));
        request.addQueryParam("role", DeviceInfo.encode(role));
        request.addQueryParam("file_type", DeviceInfo.encode(fileType));
        request.addQueryParam("file_size", String.valueOf(fileSize));
        request.addQueryParam("share_type", DeviceInfo.encode(shareType));
        request.addQueryParam("share_expire", DeviceInfo.encode(shareExpire));
        request.addQueryParam("business_type", DeviceInfo.encode(busiType));
        return request;
    }

    public static HttpRequest buildFileInfoRequest(String authToken, String fileId) {
        HttpRequest request = new HttpRequest(UploadUrls.splitUploadFinishUrl, HttpMethod.POST);
        request.addQueryParam("auth_token", DeviceInfo.encode(authToken));
        request.addQueryParam("file_id", DeviceInfo.encode(fileId));
        return request;
    }

    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Sends the meta of an uploaded file; its answer is only logged.
     */
    public static void sendUserMeta(Context context, UploadData data, UploadResult result) {
        String meta = new UploadMetaBuilder()
                .setFileId(result.getFileID())
                .setStartTime(String.valueOf(result.getUploadStartTime()))
                .setOrigLength(String.valueOf(data.getFileSize()))
                .setLocalDataTime(currentTime())
                .setDeviceImei(data.getDeviceId())
                .setFileName(data.getFileName())
                .setFileType(data.getFileType())
                .setFileDescription(data.getFileDescription())
                .toJson();
        HttpRequest request = new HttpRequest(UploadUrls.uploadMetaUrl, HttpMethod.POST);
        request.addQueryParam("auth_token", DeviceInfo.encode(data.getAuthToken()));
        request.addQueryParam("file_id", DeviceInfo.encode(result.getFileID()));
        request.setJsonBody(meta);
        RequestSender.enqueue(null, request, new ResultCallback<String>() {
            @Override
            public void reportProgress(int progress) {
            }

            @Override
            public void reportResult(String response) {
                UploadLog.debugWithTag("UploadMeta", "meta sent: " + response);
            }

            @Override
            public void reportError(int errorCode, String msg) {
                UploadLog.errorWithTag("UploadMeta", "meta failed: " + errorCode + " " + msg);
            }
        });
    }
}
