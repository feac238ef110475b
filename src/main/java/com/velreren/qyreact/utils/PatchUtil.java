/*
 * Looks up and locates React bundles for a business id. getBundleUrl asks a patch server for its
 * list of patches and reports the entry whose id matches through a ReactPatchCallback.
 * getBundlePath and getBaseBundlePath prefer a bundle already downloaded to the path
 * QYReactPatchManager gives, then fall back to one packaged in assets. getBaseBundlePath can also
 * ask SimpleService's bridge to fetch the base bundle when neither copy exists.
 */
package com.velreren.qyreact.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velreren.qyreact.baseline.services.SimpleService;
import com.velreren.qyreact.core.BizId;
import com.velreren.qyreact.core.QYReactConstants;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.basecore.utils.AppUtils;
import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.StringUtils;

public class PatchUtil {

    public static void getBundleUrl(
            @NonNull final Activity activity, @NonNull String qyId, @NonNull final String platformId,
            final String bizId, final ReactPatchCallback callback) {
        final OkHttpClient client = new OkHttpClient();
        // An empty id is sent as "0", so the qyid parameter is always present.
        String userId = StringUtils.isEmpty(qyId) ? "0" : qyId;
        HttpUrl url = patchServer("patch-api.example")
                .encodedPath("/fusion/3.0/hotfix/common")
                .addQueryParameter("type", "RN")
                .addQueryParameter("platform_id", platformId)
                .addQueryParameter("app_v", AppUtils.getAppVersion(activity))
                .addQueryParameter("dev_ua", DeviceUtils.getUserAgent())
                .addQueryParameter("dev_os", DeviceUtils.getOsVersion())
                .addQueryParameter("qyid", userId)
                .build();
        QYReactLog.d("checkBundle: url = ", url.toString());
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The request runs asynchronously, and the callback methods run on an OkHttp worker thread
        // rather than the activity's UI thread, so callers must switch threads before touching
        // views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = "onFailure: rn patch visit failed: " + e.getMessage();
                QYReactLog.e(error);
                callback.onFail(error);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String result = response.body().string();
                    QYReactLog.d("onResponse: ", result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // getJSONArray throws when "patches" is absent or is not an array; the
                        // catch takes that case and it ends as the generic failure.
                        JSONArray ja = json.getJSONArray("patches");
                        if (ja != null && ja.length() != 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb = ja.getJSONObject(i);
                                String id = jb.getString("id");
                                if (bizId.equals(id)) {
                                    String url = jb.getString("download");
                                    PatchInfo info = new PatchInfo();
                                    info.download = url;
                                    info.id = id;
                                    info.version = jb.getString("version");
                                    info.sig = jb.getString("sig");
                                    callback.onSuccess(info);
                                    // Returning skips the trailing onFail, so only the first
                                    // matching entry is reported and later entries with the same
                                    // id are ignored.
                                    return;
                                }
                            }
                        } else {
                            callback.onFail("no biz bundle info");
                            return;
                        }
                    } catch (Throwable e) {
                        QYReactLog.e("onResponse: json failed: ", e.getMessage());
                    }
                }
                callback.onFail("fetch bundle info fail");
            }
        });
    }

    /**
     * The patch server at host over https; the setting ppq.rnpatch.host ("127.0.0.1:PORT") points
     * it at a server on this machine over plain http.
     */
    static HttpUrl.Builder patchServer(String host) {
        String local = System.getProperty("ppq.rnpatch.host");
        if (StringUtils.isEmpty(local)) {
            return new HttpUrl.Builder().scheme("https").host(host);
        }
        return HttpUrl.parse("http://" + local + "/").newBuilder();
    }

    public static String getBundlePath(Context context, String bundleName) {
        String filePath = QYReactPatchManager.getInstance(context).getFilePath(bundleName, context);
        if (new File(filePath).exists()) {
            return BundleInfo.FILE_PREFIX + filePath;
        } else {
            return BundleInfo.ASSETS_PREFIX + bundleName + ".bundle";
        }
    }

    /**
     * 检测base包位置，分为三步：
     *
     * 1.已下载的base包存在 ==> 返回其路径
     *
     * 2.assets中有内置base包 ==> assets://基础包名.bundle
     *
     * 3. 1&&2均不满足：去下载base包，成功后返回下载路径
     *
     * @param context 上下文
     * @param callback 回调
     */
    public static void getBaseBundlePath(final Context context, final ReactPatchCallback<String> callback) {
        // With no callback there is nowhere to report, so nothing is checked or downloaded.
        if (callback == null) {
            return;
        }
        final String filePath = QYReactPatchManager.getInstance(context).getFilePath(BizId.base.name(), context);
        if (new File(filePath).exists()) {
            //1.已下载的base包存在
            callback.onSuccess(filePath);
        } else if (QYReactChecker.assetExists(context, QYReactConstants.BUNDLE_BASE)) {
            //2.使用assets中内置的base包
            callback.onSuccess(BundleInfo.ASSETS_PREFIX + QYReactConstants.BUNDLE_BASE);
        } else {
            //3.1&&2均不满足，去下载base包
            SimpleService.getBridge().prepareBaseBundle(new ReactPatchCallback<String>() {
                // Reports the path computed before the download, not the bridge's result, so it
                // names the bundle only if the bridge writes to that same location.
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(filePath);
                }

                @Override
                public void onFail(String error) {
                    // Failure passes null instead of the bridge's error text.
                    callback.onFail(null);
                }
            });
        }
    }

    /**
     * getBundleUrl delivers a PatchInfo through this interface, and getBaseBundlePath delivers a
     * String path.
     */
    public interface ReactPatchCallback<T> {
        void onSuccess(T result);

        void onFail(String error);
    }
}
