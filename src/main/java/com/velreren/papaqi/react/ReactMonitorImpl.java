/*
 * Implements the React layer's monitor hooks. start passes script text to JsBridge.injectScript
 * and end passes it to JsBridge.evaluateScript. postStartUpInfo reports a React startup outcome as
 * a fire-and-forget HTTP GET. The one OkHttp client made in the constructor is reused for every
 * report, and the server's reply is ignored.
 */
package com.velreren.papaqi.react;

import android.content.Context;
import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.velreren.qyreact.utils.IQYReactMonitor;
import com.velreren.qyreact.utils.QYReactLog;
import com.velreren.video.JsBridge;

import java.io.IOException;
import java.net.URLEncoder;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.AppUtils;
import org.velreren.basecore.utils.DeviceUtils;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.context.product.ProductConfig;

public class ReactMonitorImpl implements IQYReactMonitor {
    private OkHttpClient httpClient;

    public ReactMonitorImpl(){
        httpClient = new OkHttpClient();
    }
    @Override
    public void start(String script) {
         JsBridge.injectScript(script);
    }

    @Override
    public void end(String script) {
        JsBridge.evaluateScript(script);
    }

    @Override
    public void postStartUpInfo(Context context, boolean success, String bizId, int codeReason) {
        // Skips the report silently when there is no context, because the device id, version and
        // network values below all need one.
        if (httpClient == null || context == null) {
            return;
        }

        // Any exception while building the URL or queuing the call is printed and swallowed, so it
        // never reaches the caller. An example is an unparsable host, which makes HttpUrl.parse
        // return null.
        try {
            String host;
            // Debug builds report to a different fixed host than release builds.
            if (DebugLog.isDebug()) {
                // 提测接口测试
                host = "10.121.48.93";
            } else {
                host = "msg.example";
            }
            // Values are URL-encoded by the builder; brand and model are encoded again beforehand,
            // so any characters needing escapes arrive double-encoded.
            // The setting "ppq.stats.host" (host:port) names the pingback server in place of these.
            HttpUrl url = HttpUrl.parse("http://" + System.getProperty("ppq.stats.host", host)).newBuilder()
                    .addPathSegments("v5/mbd/qos_rn")
                    .addQueryParameter("p1", "2_22_222")
                    .addQueryParameter("u", DeviceUtils.getQyId(context))
                    .addQueryParameter("mkey", ProductConfig.appKey)
                    .addQueryParameter("v", AppUtils.getVersionName(context))
                    .addQueryParameter("os", DeviceUtils.getOsVersion())
                    .addQueryParameter("brand", URLEncoder.encode(Build.BRAND, "UTF-8"))
                    .addQueryParameter("ua_model", URLEncoder.encode(Build.MODEL, "UTF-8"))
                    .addQueryParameter("net_work", String.valueOf(NetworkUtils.getNetworkType(context)))
                    .addQueryParameter("suc", String.valueOf(success))
                    .addQueryParameter("biz_id", bizId)
                    .addQueryParameter("reason", String.valueOf(codeReason))
                    .addQueryParameter("extra","")
                    .build();
            QYReactLog.i("rn post url = ",url.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // enqueue runs the request on OkHttp's dispatcher threads, so this method returns
            // before anything is sent. Both callbacks are empty, so failures and responses go
            // unchecked.
            httpClient
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) {

                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
