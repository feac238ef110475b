/*
 * Sends HTTP requests with HttpURLConnection and turns replies into strings, status codes or JSON
 * objects. Form-style calls go through openGetConnection or openPostConnection, which share
 * encodeParams; the JSON call builds its own connection with query parameters in the URL and JSON
 * as the body. The perform methods wrap the string calls, log request and reply, and turn any
 * failure into an empty JSONObject, while buildSignature separately hashes sorted parameters with
 * a secret.
 */
package com.iqiyi.hcim.utils.http;

import android.os.Bundle;

import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.crypto.Md5Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpClient {

    // 打开一个Post请求的连接
    private static HttpURLConnection openPostConnection(String url, Bundle data) throws IOException {
        HttpURLConnection urlConnection = null;
        // Declared before the try so the finally block can close it even when the write throws; it
        // stays null when there is no data.
        OutputStream streamForRequest = null;
        try {
            URL reqURL = new URL(url);
            urlConnection = (HttpURLConnection) reqURL.openConnection();
            // Both timeouts are 10000 ms, so a stalled connect or read fails after ten seconds
            // instead of blocking.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Parameters are sent as a UTF-8 form body; with null data nothing is written and no
            // output stream is opened.
            if (data != null) {
                streamForRequest = urlConnection.getOutputStream();
                streamForRequest.write(encodeParams(data).getBytes("UTF-8"));
                streamForRequest.flush();
            }
            return urlConnection;
        } finally {
            AppContextUtil.closeQuietly(streamForRequest);
        }
    }

    // 打开一个Get请求的连接
    private static HttpURLConnection openGetConnection(String url, Bundle data) throws IOException {
        if (data != null) {
            String queryParams = encodeParams(data);
            url = url + "?" + queryParams;
        }
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    // 该方法做了断网、超时的处理
    public static String doGetString(String url) {
        String resubject = null;
        try {
            HttpURLConnection curl = openGetConnection(url, null);
            int resStatusCode = curl.getResponseCode();
            Logger.log("HttpUtils doGetRequestForString, Res code: " + resStatusCode);
            // Only status 200 yields a body; any other status, including other 2xx codes, leaves
            // the result null.
            if (resStatusCode == HttpURLConnection.HTTP_OK) {
                resubject = AppContextUtil.readStream(curl.getInputStream(), "UTF-8");
            }
        } catch (Throwable e) {
            // Network loss, timeouts and bad URLs are all caught here, so the method returns null
            // instead of throwing.
            Logger.logError(e);
        }
        return resubject;
    }

    /**
     * Returns the raw HTTP status of a form POST, or -1 when opening or sending throws; the body
     * is never read.
     */
    public static int doPostRequestCode(String url, Bundle data) {
        try {
            HttpURLConnection curl = openPostConnection(url, data);
            int resStatusCode = curl.getResponseCode();
            Logger.log("HttpUtils doPostRequestCode, Res code: " + resStatusCode);
            return resStatusCode;
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return -1;
    }

    // 该方法做了断网、超时的处理
    public static String doPostRequestForString(String url, Bundle data) {
        try {
            HttpURLConnection curl = openPostConnection(url, data);
            int resStatusCode = curl.getResponseCode();
            Logger.log("HttpUtils doPostRequestForString, Res code: " + resStatusCode);
            if (resStatusCode == HttpURLConnection.HTTP_OK) {
                return AppContextUtil.readStream(curl.getInputStream(), "UTF-8");
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Sends json as the request body with data appended to the path as a query, and returns the
     * body read as UTF-8, or null on any failure.
     */
    public static String doPostJsonRequestForString(String path, Bundle data, String json) {
        String content = null;
        OutputStream stream = null;
        try {
            HttpURLConnection urlConnection;
            if (data != null) {
                String queryParams = encodeParams(data);
                path = path + "?" + queryParams;
            }
            URL url = new URL(path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            stream = urlConnection.getOutputStream();
            stream.write(json.getBytes("UTF-8"));
            stream.flush();
            // No status check here: for error statuses getInputStream throws, and the catch leaves
            // content null.
            content = AppContextUtil.readStream(urlConnection.getInputStream(), "UTF-8");
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            AppContextUtil.closeQuietly(stream);
        }

        return content;
    }

    /**
     * Builds key=value pairs joined by &, each side URL-encoded in UTF-8, in the Bundle's own key
     * order rather than sorted; a null value becomes an empty string and other values use
     * toString. Example: {q="a b", n=null} gives q=a+b&n= (pair order may vary).
     */
    private static String encodeParams(Bundle data) throws UnsupportedEncodingException {
        StringBuilder dataBuilder = new StringBuilder();
        boolean isFirst = true;
        for (String key : data.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                dataBuilder.append("&");
            }
            dataBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=");
            Object val = data.get(key);
            if (val == null) {
                val = "";
            }
            dataBuilder.append(URLEncoder.encode(val.toString(), "UTF-8"));
        }
        return dataBuilder.toString();
    }

    /**
     * Example: {b=2, a=1, sign=x} with secret s becomes the string a=1|b=2|s, whose MD5 hex is
     * returned; TreeMap sorts the keys and any existing sign entry is left out of the input.
     */
    public static String buildSignature(Map<String, String> data, String secret) {
        SortedMap<String, String> sortedMapParams = new TreeMap<>(data);
        sortedMapParams.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (String key : sortedMapParams.keySet()) {
            // A null value contributes nothing after the equals sign, so a=null yields a=| in the
            // string.
            String keyValue = sortedMapParams.get(key) == null ? "" : sortedMapParams.get(key);
            sb.append(key).append("=").append(keyValue).append("|");
        }
        sb.append(secret);
        return Md5Utils.md5(sb.toString());
    }

    public static String appendParams(String url, Bundle params) {
        // A null url or params, or an empty Bundle, returns the url unchanged.
        if (params != null && url != null) {
            if (!params.isEmpty()) {
                if (!url.endsWith("?")) {
                    url += "?";
                }
                try {
                    url += encodeParams(params);
                } catch (UnsupportedEncodingException e) {
                    Logger.logError(e);
                }
            }
        }
        return url;
    }

    public static JSONObject performPostJsonRequest(String url, Bundle params, String json) {
        Logger.log("HttpUtils performPostJsonRequest, Url: " + url + "\nPARAMS: " + params + "\nJSON: " + json);

        String resString = doPostJsonRequestForString(url, params, json);

        Logger.log("HttpUtils performPostJsonRequest, Res: " + resString);
        JSONObject jsonObject;
        try {
            // A null reply from a failed request makes parsing throw, so every failure, including
            // a non-JSON body, ends as an empty JSONObject rather than null.
            jsonObject = new JSONObject(resString);
        } catch (Throwable e) {
            Logger.logError(e);
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public static JSONObject performPostRequest(String url, Bundle params) {
        Logger.log("HttpUtils performPostRequest, Url: " + url + "\nPARAMS: " + params);

        String resString = doPostRequestForString(url, params);

        Logger.log("HttpUtils performPostRequest, Res: " + resString);
        JSONObject jsonObject;
        try {
            // Same fallback as performPostJsonRequest: any failure or unparseable reply yields an
            // empty JSONObject.
            jsonObject = new JSONObject(resString);
        } catch (Throwable e) {
            Logger.logError(e);
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
