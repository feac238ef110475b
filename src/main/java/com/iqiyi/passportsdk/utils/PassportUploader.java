package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a picture file of the signed-in user to the passport server as multipart/form-data; the
 * callback gets the server's JSON answer (data.picurl holds the uploaded picture's URL).
 */
public final class PassportUploader {
    private PassportUploader() {
    }

    public static void upload(String filePath, String authcookie, ResponseCallback callback) {
        Map<String, Object> parts = new HashMap<>();
        parts.put("authcookie", authcookie);
        parts.put("file", new File(filePath));
        HttpRequestBuilder.of(JSONObject.class)
                .setUrl("https://passport.iqiyi.com/apis/user/upload_icon.action")
                .setRequestType(1)
                .setExtraParams(parts)
                .send(callback);
    }
}
