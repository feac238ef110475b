package org.velreren.net.stack.okhttp;

import c.aa;
import c.ab;
import c.t;
import c.v;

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
    static aa generateNewRequest(aa request, Request sourceRequest) {
        long start = HttpLog.DEBUG ? System.currentTimeMillis():0;
        Map<String, String> bodyParams;
        aa.a_2 builder;
        RequestInfo requestInfo = new RequestInfo(request, sourceRequest);
        String newUrl = sourceRequest.getUrlBuilder().buildUrl(requestInfo);

        builder = request.f();

        Map<String, String> urlParams = requestInfo.getUrlParams();
        if (urlParams != null && urlParams.size() > 0) {
            t.a_2 urlBuilder;
            if (newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
                urlBuilder = request.a().o();
            } else {
                urlBuilder = t.e(newUrl).o();
            }
            for (String key : urlParams.keySet()) {
                urlBuilder.b(key, urlParams.get(key));
            }

            builder.a(urlBuilder.c());
        } else if (!newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
            builder.a(newUrl);
        }

        int bufferLength = -1;
        if (request.b().equals(Request.Method.POST.name())) {
            bodyParams = requestInfo.getBodyParams();
            if (bodyParams != null && bodyParams.size() > 0) {
                Map<String, String> defParams = requestInfo.getDefaultParams();
                for (String key : defParams.keySet()) {
                    if (bodyParams.containsKey(key) ) {
                        continue;
                    }
                    bodyParams.put(key, defParams.get(key));
                }
                byte[] bytePostBody = sourceRequest.encodeParameters(bodyParams, sourceRequest.getParamsEncoding());
                bufferLength = bytePostBody.length;
                builder.a(ab.create(v.a(sourceRequest.getBodyContentType()), bytePostBody));
            }
        }

        Map<String, String> headers = requestInfo.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                builder.a(key, headers.get(key));
            }
        }

         
         if (bufferLength >= 0) { 
        	 builder.a("Content-length", String.valueOf(bufferLength));
         }
         
         
        aa generatedRequest = builder.d();
        if (HttpLog.DEBUG) {
            HttpLog.d("generateNewRequest cost time: "+(System.currentTimeMillis()-start));
        }
        return generatedRequest;
    }
}
