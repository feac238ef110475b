/*
 * Applies a request's UrlBuilder to an okhttp request inside a network interceptor. The builder
 * sees a fresh RequestInfo, and its new URL, query parameters, body parameters and headers are
 * copied onto a rebuilt request. Parts of the original request the builder left alone pass through
 * unchanged.
 */
package org.velreren.net.stack.okhttp;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;

class RequestRewriter {
    /**
     * Generate a new request according to the info in UrlBuilder.
     * @param request The old request.
     * @param sourceRequest The source request.
     * @return The new request.
     */
    static okhttp3.Request generateNewRequest(okhttp3.Request request, Request sourceRequest) {
        long start = HttpLog.DEBUG ? System.currentTimeMillis():0;
        Map<String, String> bodyParams;
        okhttp3.Request.Builder builder;
        RequestInfo requestInfo = new RequestInfo(request, sourceRequest);
        String newUrl = sourceRequest.getUrlBuilder().buildUrl(requestInfo);

        builder = request.newBuilder();

        Map<String, String> urlParams = requestInfo.getUrlParams();
        if (urlParams != null && urlParams.size() > 0) {
            HttpUrl.Builder urlBuilder;
            // Query parameters go onto the original URL when the new one differs only in case,
            // otherwise onto the parsed new URL; setQueryParameter replaces any existing value for
            // that key.
            if (newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
                urlBuilder = request.url().newBuilder();
            } else {
                urlBuilder = HttpUrl.parse(newUrl).newBuilder();
            }
            for (String key : urlParams.keySet()) {
                urlBuilder.setQueryParameter(key, urlParams.get(key));
            }

            builder.url(urlBuilder.build());
        } else if (!newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
            builder.url(newUrl);
        }

        int bufferLength = -1;
        // Only POST bodies are rebuilt, and only when the builder supplied body parameters.
        if (request.method().equals(Request.Method.POST.name())) {
            bodyParams = requestInfo.getBodyParams();
            if (bodyParams != null && bodyParams.size() > 0) {
                Map<String, String> defParams = requestInfo.getDefaultParams();
                for (String key : defParams.keySet()) {
                    // Builder values win over defaults: defaults {a=1, b=2} with body params {b=3}
                    // send {a=1, b=3}.
                    if (bodyParams.containsKey(key) ) {
                        continue;
                    }
                    bodyParams.put(key, defParams.get(key));
                }
                // The parameters are re-encoded with the source request's own encoding and content
                // type, replacing the original body entirely.
                byte[] bytePostBody = sourceRequest.encodeParameters(bodyParams, sourceRequest.getParamsEncoding());
                bufferLength = bytePostBody.length;
                builder.post(RequestBody.create(MediaType.parse(sourceRequest.getBodyContentType()), bytePostBody));
            }
        }

        Map<String, String> headers = requestInfo.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                // header() replaces any existing value, unlike addHeader.
                builder.header(key, headers.get(key));
            }
        }

         
         // Set only when a body was rebuilt; the length is the encoded byte count.
         if (bufferLength >= 0) { 
        	 builder.header("Content-length", String.valueOf(bufferLength));
         }
         
         
        okhttp3.Request generatedRequest = builder.build();
        if (HttpLog.DEBUG) {
            HttpLog.d("generateNewRequest cost time: "+(System.currentTimeMillis()-start));
        }
        return generatedRequest;
    }
}
