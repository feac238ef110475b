package com.iqiyi.sdk.upload.http.method;

import com.iqiyi.sdk.upload.util.UploadConstants;

public class UploadUrls {
    /**
     * Both hosts are fixed when the class loads, from UploadConstants.enabled; changing that flag
     * later does not change these URLs. The setting papaqi.upload.host (a system property) points
     * both at another upload server.
     */
    public static final String uploadHost = System.getProperty("papaqi.upload.host", UploadConstants.enabled ? "http://10.110.22.78" : "https://upload.example");

    public static final String secureUploadHost = System.getProperty("papaqi.upload.host", UploadConstants.enabled ? "http://10.110.22.78" : "https://secupload.example");

    // 上传文件meta信息接口
    public static final String uploadMetaUrl = secureUploadHost + "/upload_meta";

    // 上传文件接口
    public static final String commonUploadUrl = secureUploadHost + "/common_upload";

    // 分片上传请求接口
    public static final String splitUploadRequestUrl = uploadHost + "/split_upload_request";

    // 分片上传完成接口
    public static final String splitUploadFinishUrl = uploadHost + "/split_upload_finish";
}
