/*
 * Asks a hotfix server for the React Native patches that fit this app and device, and reports the
 * entry whose id equals bundleName to a ReactPatchCallback as a PatchInfo. The HTTP call is
 * enqueued on OkHttp, so getBundleUrl returns before any result and the callback runs on an OkHttp
 * worker thread rather than the caller's thread. A matching entry ends in onSuccess. An empty
 * patch list, a network error, a missing body, a parse error or no match ends in onFail.
 */
package com.velreren.qyreact.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.basecore.utils.AppUtils;
import org.velreren.basecore.utils.DeviceUtils;

public class PatchDownloadUtil {
    /**
     * 获取bundle下载地址
     *
     * @param platformId 平台标识
     */
    public static void getBundleUrl(@NonNull final Activity activity, @NonNull String qyid, @NonNull String platformId, final String bundleName, final ReactPatchCallback callback) {
        OkHttpClient client = new OkHttpClient();
        // The query carries the fixed type RN, the platform id, the app version, and the device
        // user agent, OS version and qyid.
        HttpUrl httpUrl = PatchUtil.patchServer("hotfix-api.example").encodedPath("/fusion/3.0/hotfix/common")
                .addQueryParameter("type", "RN")
                .addQueryParameter("platform_id", platformId)
                .addQueryParameter("app_v", AppUtils.getAppVersion(activity))
                .addQueryParameter("dev_ua", DeviceUtils.getUserAgent())
                .addQueryParameter("dev_os", DeviceUtils.getOsVersion())
                .addQueryParameter("qyid", DeviceUtils.getQyId(activity))
                .build();
        QYReactLog.i("checkBundle: url = ", httpUrl.toString());
        // qyid is sent as a header here, while the query's qyid comes from getQyId(activity); the two
        // may differ.
        Request request = new Request.Builder().addHeader("qyid", qyid).url(httpUrl).build();
        // Callers that touch views from the callback must switch back to the UI thread themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                QYReactLog.i("onFailure: rn patch visit failed: ", e.getMessage());
                callback.onFail();
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    // string() reads the whole body at once, and the body can be consumed only
                    // once.
                    String responseStr = response.body().string();
                    QYReactLog.i("onResponse: ", responseStr);
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // A missing patches key throws here, and the catch below turns that into
                        // onFail.
                        JSONArray jsonArray = jsonObject.getJSONArray("patches");
                        if (jsonArray != null && jsonArray.length() != 0) {
                            // The first entry whose id matches wins; for patches with ids a and b
                            // and a bundleName of b, the second entry's download, version and sig
                            // are returned.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject bundle = jsonArray.getJSONObject(i);
                                // A matching entry that lacks download, version or sig throws, so
                                // the whole lookup ends in onFail.
                                String name = bundle.getString("id");
                                if (bundleName.equals(name)) {
                                    String url = bundle.getString("download");
                                    PatchInfo patchInfo = new PatchInfo();
                                    patchInfo.download = url;
                                    patchInfo.id = name;
                                    patchInfo.version = bundle.getString("version");
                                    patchInfo.sig = bundle.getString("sig");
                                    callback.onSuccess(patchInfo);
                                    return;
                                }
                            }
                        } else {
                            callback.onFail();
                            return;
                        }
                    } catch (Throwable e) {
                        QYReactLog.e("onResponse: json failed: ", e.getMessage());
                    }
                }
                // Reached on a missing body, a caught exception, or when no id matched.
                callback.onFail();
            }
        });
    }

    /**
     * 获取到下载链接后的回调
     */
    public interface ReactPatchCallback {
        /**
         * Receives the download url, id, version and sig of the matched patch.
         */
        void onSuccess(PatchInfo patchInfo);

        void onFail();
    }
}
