/*
 * Builds and sends the three search requests: users, feeds and materials. Each method puts its
 * arguments into a string map, signs the endpoint URL from ApiUrls with that map and pairs a GET
 * request with the parser that matches the callback's entity type. It then attaches the caller's
 * tag and passes the request to RequestHelper.send, whose EntityHolder is returned unchanged.
 */
package com.velreren.papaqi.search.http.api;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.search.http.entity.SearchFeedResultEntity;
import com.velreren.papaqi.search.http.entity.SearchMaterialResultEntity;
import com.velreren.papaqi.search.http.entity.SearchUserResultEntity;
import com.velreren.papaqi.search.http.parser.SearchFeedResultParser;
import com.velreren.papaqi.search.http.parser.SearchMaterialResultParser;
import com.velreren.papaqi.search.http.parser.SearchUserResultParser;

import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索相关接口
 */

public class SearchApi {
    /**
     * 查询用户信息
     *
     * @param keyword           关键字
     * @param page              第几页
     * @param tag               标记
     * @param responseCallback 回调
     * @return EntityHolder
     */
    public static EntityHolder searchUser(String keyword, int page, String tag, ResponseCallback<ResponseEntity<SearchUserResultEntity>> responseCallback) {
        // The keys in this map are the parameter names passed to the URL builder, so they must
        // match what the endpoint reads.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        // Concatenating with an empty string turns the int into its decimal text, for example page
        // 2 becomes "2".
        params.put("page", "" + page);
        // Signing uses the map as it stands here, so every parameter has to be added before this
        // call.
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getUserSearchUrl(), params);
        // A new parser is made per request, and it yields SearchUserResultEntity, the type
        // responseCallback expects.
        SearchUserResultParser parser = new SearchUserResultParser();
        Request.Builder builder = new Request.Builder<>();
        // The raw Builder leaves the parser's output unchecked against the callback's generic
        // type, so the parser chosen above is what keeps the two consistent.
        Request request = builder.url(url).method(Request.Method.GET).parser(parser).tag(tag).withDefaults().build(ResponseEntity.class);
        return RequestHelper.send(request, responseCallback);
    }

    /**
     * 搜索 feed
     *
     * @param keyword           关键字
     * @param page              第几页
     * @param tag               标记
     * @param responseCallback 回调
     * @return EntityHolder
     */
    public static EntityHolder searchFeed(String keyword, int page, String tag, ResponseCallback<ResponseEntity<SearchFeedResultEntity>> responseCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", "" + page);
        // Same flow as searchUser, but against the feed search URL.
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getFeedSearchUrl(), params);
        // Produces SearchFeedResultEntity, matching this method's callback type.
        SearchFeedResultParser parser = new SearchFeedResultParser();
        Request.Builder builder = new Request.Builder<>();
        Request request = builder.url(url).method(Request.Method.GET).parser(parser).tag(tag).withDefaults().build(ResponseEntity.class);
        return RequestHelper.send(request, responseCallback);
    }

    /**
     * 搜索素材
     *
     * @param currentPage       当前页码
     * @param query             查询词
     * @param realQuery         实际查询词
     * @param tag               标记
     * @param responseCallback 回调
     * @return EntityHolder
     */
    public static EntityHolder searchMaterial(int currentPage, int lastBPage, String query, String realQuery, String tag, ResponseCallback<ResponseEntity<SearchMaterialResultEntity>> responseCallback) {
        // lastBPage, query and realQuery are the same fields SearchMaterialResultParser reads back
        // into SearchMaterialResultEntity, so a caller fetching a later page can pass the previous
        // result's values.
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf gives the same decimal text as the empty-string concatenation used in the
        // other two methods.
        params.put("currentPage", String.valueOf(currentPage));
        params.put("lastBPage", String.valueOf(lastBPage));
        params.put("query", query);
        params.put("realQuery", realQuery);
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getSearchVideosUrl(), params);
        // Produces SearchMaterialResultEntity, matching this method's callback type.
        SearchMaterialResultParser parser = new SearchMaterialResultParser();
        Request.Builder builder = new Request.Builder<>();
        Request request = builder.url(url).tag(tag).method(Request.Method.GET).parser(parser).withDefaults().build(ResponseEntity.class);
        return RequestHelper.send(request, responseCallback);
    }
}
