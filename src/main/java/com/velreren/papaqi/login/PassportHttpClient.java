/*
 * Runs passport SDK requests through the app's network library. executeRequest copies method, URL,
 * timeouts, multipart extras, headers and params from the SDK request builder into a
 * Request.Builder. It attaches a converter that turns the response bytes into JSON and then into
 * the SDK's result type, and sends the request with a callback that forwards success or failure to
 * the SDK request's callback. One StringBuilder collects the request text and then the response or
 * error text, and is written to the passport log at each stage.
 */
package com.velreren.papaqi.login;

import android.widget.Toast;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.RequestExecutor;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.velreren.papaqi.utils.ToastUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.velreren.net.Request;
import org.velreren.net.body.MultipartBody;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.error.NetworkFailure;
import org.velreren.net.toolbox.ConvertUtils;

public class PassportHttpClient implements RequestExecutor {
    @Override
    public <T> void execute(final HttpRequestBuilder request) {
        executeRequest(request, null);
    }

    private <T> void executeRequest(final HttpRequestBuilder request, String url) {
        // Shared by the converter and the callback, so the log grows from the request text to a
        // response line and possibly an error line.
        final StringBuilder log = new StringBuilder(request.toString());
        final ResponseConverter<T> parser = new ResponseConverter<T>() {
            @Override
            public T convert(byte[] bytes, String charset) {
                JSONObject json = ConvertUtils.bytesToJson(bytes, charset);
                return parse(json);
            }

            @Override
            public boolean isSuccessData(T t) {
                return t != null;
            }

            public T parse(JSONObject jsonObject) {
                // A missing JSON body is logged as "err" and still handed to the request's parser.
                String jsonStatus = jsonObject != null ? jsonObject.toString() : "err";
                log.append(String.format("%nr_ok= %s", jsonStatus));
                PassportLog.getInstance().log(log.toString());

                // Code A00101 becomes a null result, which isSuccessData rejects, so the caller
                // gets onFailure with a null error instead of a response.
                if (jsonObject != null && "A00101".equals(jsonObject.optString("code"))) {
                    PassportLog.log("GphoneHttpProxy", "code:A00101");
                    return null;
                } else {
                    return (T) request.getParser().convert(jsonObject);
                }
            }
        };
        Request.Builder builder = new Request.Builder<T>()
                .method(request.getRequestType() == 1 ? Request.Method.POST : Request.Method.GET)
                .url(request.getUrl()).parser(parser);

        // When caching is on, the library's automatic parameters are turned off.
        if (request.isCacheEnabled()) {
            builder.disableAutoAddParams();
        }

        if (request.getConnectTimeout() > 0) {
            builder.connectTimeout(request.getConnectTimeout() * 1000); // the passport gives seconds
        }

        if (request.getReadTimeout() > 0) {
            // The read timeout is passed as-is to all three timeout arguments.
            builder.timeout(request.getReadTimeout(), request.getReadTimeout(), request.getReadTimeout());
        }

        if (request.getExtraParams() != null) {
            Map<String, Object> extraParams = request.getExtraParams();
            MultipartBody.Builder multiPart = new MultipartBody.Builder();
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                // Null values are skipped, so they never become parts.
                if (entry.getValue() == null) {
                    continue;
                }

                // Files become file parts named after the file; other values are sent as their
                // toString text.
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    multiPart.addFilePart(entry.getKey(), file.getName(), file);
                } else {
                    multiPart.addPart(entry.getKey(), entry.getValue().toString());
                }
            }
            builder.body(multiPart.build());
        }

        if (request.getHeaders() != null) {
            // Raw entries are cast to String, so header and param keys and values must be Strings.
            for (Map.Entry header : (Set<Map.Entry>) request.getHeaders().entrySet()) {
                builder.addHeader((String) header.getKey(), (String) header.getValue());
            }
        }

        if (request.getParams() != null) {
            for (Map.Entry param : (Set<Map.Entry>) request.getParams().entrySet()) {
                builder.addParam((String) param.getKey(), (String) param.getValue());
            }
        }

        ResponseCallback<T> callback = new ResponseCallback<T>() {
            @Override
            public void onResponse(T t) {
                // Without an SDK callback, the response is dropped here.
                if (request.getCallback() != null) {
                    if (parser.isSuccessData(t)) {
                        request.getCallback().onResponse(t);
                    } else {
                        // A null or rejected result is reported as a failure with no
                        // NetworkFailure attached.
                        onErrorResponse(null);
                    }
                }
            }

            @Override
            public void onErrorResponse(NetworkFailure e) {
                if (request.getCallback() != null) {
                    request.getCallback().onFailure(e);
                }
                //网络异常Toast提示
                if(e != null && (e.toString().contains("SSL") || e.toString().contains("ssl"))){
                    ToastUtils.showToast(PassportManager.getContext(),"网络异常",Toast.LENGTH_LONG);
                }

                // A null error is logged as "onErrorResponse".
                String status = e != null ? e.toString() : "onErrorResponse";
                log.append(String.format("%nr_err= %s", status));
                PassportLog.getInstance().log(log.toString());

            }
        };

        // The SDK's response class is passed to the built request.
        builder.build(request.getResponseClass()).sendRequest(callback);
    }
}
