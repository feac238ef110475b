/*
 * Resolves a material's segmented download addresses in two steps. fetchInfoUrls sends a GET built
 * from the material id and dash type, and DashMaterialInfoUrlParser turns the reply into a list of
 * segment URLs that the caller then passes to fetchDownloadUrls. That method sends one
 * fetchDownloadUrlPart request per segment, each parsed by DashDownloadUrlParser into a single
 * address. It stores every answer in a shared map keyed by position and reports the ordered list
 * once each position is filled, retrying a failed segment once before its failure reaches the
 * caller.
 */
package com.velreren.papaqi.material.http.parser;

import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.utils.AppLogger;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;
import org.velreren.net.error.NetworkFailure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashMaterialFetcher {

    /**
     * 第一步，获取原型素材下载分段地址列表
     * material mid, dash type
     */
    public static EntityHolder fetchInfoUrls(long mid, String dash, ResponseCallback<ResponseEntity<List<String>>> callback) {
        String url = UrlBuilder.buildDashMaterialInfoUrl(mid, dash);

        DashMaterialInfoUrlParser parser = new DashMaterialInfoUrlParser();
        Request request = new Request.Builder<ResponseEntity>().url(url).method(Request.Method.GET).parser(parser).prepare().build(ResponseEntity.class);
        AppLogger.logDebug("fetchDashMaterialInfoUrl", "url = ", request.getUrl());
        return RequestHelper.send(request, callback);
    }

    /**
     * 第二步，根据素材下载分段地址列表获取下载地址列表
     * List<String> urls
     */
    public static void fetchDownloadUrls(final List<String> urls, final ResponseCallback<ResponseEntity<List<String>>> callback) {

        // Filled by every segment's callback, including retries; keys are positions in urls, so
        // the order in which replies arrive does not matter.
        final Map<Integer, String> responseMap = new ConcurrentHashMap<>();
        // With an empty urls list no request is sent and callback is never called.
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;

            fetchDownloadUrlPart(urls.get(i), index, new ResponseCallback<ResponseEntity<String>>() {

                @Override
                public void onResponse(ResponseEntity<String> response) {
                    responseMap.put(index, response.getData());

                    // The combined list is built only when the map holds one entry per URL. For
                    // three URLs answered in the order 2, 0, 1, the third reply fills the map and
                    // the loop reads keys 0, 1, 2, so the list follows urls and not arrival order.
                    if (responseMap.size() == urls.size()) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < responseMap.size(); i++) {
                            String item = responseMap.get(i);
                            list.add(item);
                        }

                        ResponseEntity<List<String>> responseEntity = new ResponseEntity<List<String>>();
                        responseEntity.setData(list);

                        callback.onResponse(responseEntity);
                    }

                }

                @Override
                public void onErrorResponse(NetworkFailure failure) {
                    AppLogger.logDebug("fetchDashMaterialDownLoadUrl", failure.toString(), "retry once");

                    // Retries the same URL with the same index, so a success on the second try
                    // fills the same slot a first-try success would have.
                    fetchDownloadUrlPart(urls.get(index), index, new ResponseCallback<ResponseEntity<String>>() {
                        @Override
                        public void onResponse(ResponseEntity<String> response) {
                            responseMap.put(index, response.getData());
                            if (responseMap.size() == urls.size()) {
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < responseMap.size(); i++) {
                                    String item = responseMap.get(i);
                                    list.add(item);
                                }

                                ResponseEntity<List<String>> responseEntity = new ResponseEntity<List<String>>();
                                responseEntity.setData(list);

                                callback.onResponse(responseEntity);
                            }
                        }

                        @Override
                        public void onErrorResponse(NetworkFailure failure) {
                            AppLogger.logDebug("fetchDashMaterialDownLoadUrl", failure.toString());

                            // After a second failure that slot stays empty, so the list callback
                            // never fires; each segment that fails twice sends its own error to
                            // callback.
                            callback.onErrorResponse(failure);
                        }
                    });

                }
            });

        }

    }

    /**
     * Sends one GET for a segment address; the reply's data is the single address that
     * DashDownloadUrlParser reads from key l.
     */
    public static EntityHolder fetchDownloadUrlPart(String url, int index, ResponseCallback<ResponseEntity<String>> callback) {

        DashDownloadUrlParser parser = new DashDownloadUrlParser();
        Request request = new Request.Builder<ResponseEntity>().url(url).method(Request.Method.GET).parser(parser).prepare().build(ResponseEntity.class);
        AppLogger.logDebug("fetchDashMaterialDownLoadPartUrl", "url = ", request.getUrl());
        return RequestHelper.send(request, callback);
    }
}
