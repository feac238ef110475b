/*
 * Turns a URL, a params object and a config object from NetWorkModule into a request from the net
 * library. The JS promise is resolved or rejected from the response callback. Each sent request is
 * kept in a static list until one of its callbacks runs, which lets cancelRequest find it by the
 * tag taken from the config's uniqueid. getCacheMode maps the config strings onto CacheMode
 * values.
 */
package com.velreren.qyreact.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;
import org.velreren.net.policy.TimeoutPolicy;

public class NetWorkHelper {
    /**
     * Shared by all calls. Requests are added after sendRequest and removed by either callback,
     * and cancelRequest scans the list by tag.
     */
    private static final List<Request> sRequestArray = new ArrayList<>();

    /**
     * 根据json配置的信息，获得实际的cachemode
     */
    public static CacheMode getCacheMode(String name) {
        CacheMode mode;
        // name must not be null, because switching on a null String throws NullPointerException.
        // Any unrecognised string falls through to ONLY_NET.
        switch (name) {
            case "netOnly":
                mode = CacheMode.ONLY_NET;
                break;
            case "cacheOnly":
                mode = CacheMode.ONLY_CACHE;
                break;
            case "cacheAndNet":
                mode = CacheMode.CACHE_AND_NET;
                break;
            default:
                mode = CacheMode.ONLY_NET;
        }
        return mode;
    }

    @SuppressWarnings("unchecked")
    public static void request(String methodUrl, JSONObject params, JSONObject configInfo, Promise func, Request.Method requestMethod) {
        // These defaults apply only when configInfo is null.
        String cacheMode = "netOnly";
        String cacheTime = "0";
        String cacheKey = methodUrl;
        String writeTimeOut = null;
        String maxRetry = null;
        String readTimeOut = null;
        JSONObject headers = null;
        String uniqueId = null;
        if (configInfo != null) {
            // optString returns an empty string for an absent key. With a config present, cacheKey
            // therefore stops falling back to methodUrl, and the timeout and retry values become
            // empty. The TextUtils.isEmpty checks below treat empty as unset.
            cacheKey = configInfo.optString("cacheKey");
            cacheMode = configInfo.optString("cacheMode");
            cacheTime = configInfo.optString("cacheTime");
            writeTimeOut = configInfo.optString("writeTimeOut");
            readTimeOut = configInfo.optString("readTimeOut");
            maxRetry = configInfo.optString("maxRetry");
            headers = configInfo.optJSONObject("headers");
            uniqueId = configInfo.optString("uniqueid");
        }
        Request.Builder<String> requestBuilder = new Request.Builder<>();
        requestBuilder.applyDefaults();
        requestBuilder.method(requestMethod);
        // The tag is null without a config, or empty when the config lacks uniqueid. cancelRequest
        // matches on this value.
        requestBuilder.tag(uniqueId);
        // 设置params
        if (params != null) {
            Iterator<String> keySet = params.keys();
            while (keySet.hasNext()) {
                String key = keySet.next();
                // optString turns every value into a string. For example, the number 3 becomes 3,
                // and a nested object becomes its JSON text.
                String value = params.optString(key);
                requestBuilder.addParam(key, value);
            }
        }
        // 设置headers
        if (headers != null) {
            Iterator<String> keySet = headers.keys();
            while (keySet.hasNext()) {
                String key = keySet.next();
                String value = headers.optString(key);
                requestBuilder.addHeader(key, value);
            }
        }
        // 设置重试次数
        if (!TextUtils.isEmpty(maxRetry)) {
            // Parsing through Float accepts both 3 and 3.0 and gives 3. Text that is not a number
            // throws NumberFormatException out of request.
            requestBuilder.maxRetry(Float.valueOf(maxRetry).intValue());
        }
        requestBuilder.applyDefaultSettings();
        requestBuilder.url(methodUrl);
        // The net library keeps no response cache, so cacheMode, cacheKey and cacheTime are not
        // applied; an unset timeout keeps the library's default.
        if (!TextUtils.isEmpty(writeTimeOut) || !TextUtils.isEmpty(readTimeOut)) {
            // Only the timeout that is left unset falls back to DEFAULT_TIMEOUT_MS. For example,
            // readTimeOut 5000 with no writeTimeOut gives 5000 for read and the default for write.
            requestBuilder.timeout(TimeoutPolicy.DEFAULT_TIMEOUT_MS,
                    TextUtils.isEmpty(readTimeOut) ? TimeoutPolicy.DEFAULT_TIMEOUT_MS : Float.valueOf(readTimeOut).intValue(),
                    TextUtils.isEmpty(writeTimeOut) ? TimeoutPolicy.DEFAULT_TIMEOUT_MS : Float.valueOf(writeTimeOut).intValue());
        }
        final Request<String> request = requestBuilder.build(String.class);
        request.sendRequest(new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (func != null) {
                    func.resolve(response);
                }
                // Removing the request once it has completed keeps the list from growing and stops
                // cancelRequest from matching a finished request.
                sRequestArray.remove(request);
            }

            @Override
            public void onErrorResponse(NetworkFailure error) {
                if (func != null) {
                    // The failure message is passed as the rejection code, with the failure itself
                    // as the cause.
                    func.reject(error.getMessage(), error);
                }
                sRequestArray.remove(request);
            }
        });
        sRequestArray.add(request);
    }


    /**
     * Cancels only the first request with a matching tag that is not already cancelled, then
     * stops. A request already cancelled is skipped, so a second call with a repeated uniqueid
     * cancels the next match. A null key, or no match at all, rejects with cancelFailure.
     */
    public static void cancelRequest(String keys, Promise promise) {
        boolean isCancel = false;
        for (Request request : sRequestArray) {
            if (request != null && keys != null && keys.equals(request.getTag())) {
                if (!request.isCanceled()) {
                    request.cancel();
                    isCancel = true;
                    if (promise != null) {
                        promise.resolve("cancelSuccessfully");
                    }
                    break;
                }
            }
        }
        if (!isCancel) {
            if (promise != null) {
                promise.reject("cancelFailure");
            }
        }
    }

    /**
     * Where JS asks a response to come from.
     */
    public enum CacheMode {
        ONLY_NET,
        ONLY_CACHE,
        CACHE_AND_NET
    }
}
