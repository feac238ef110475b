/*
 * Static helpers that build and dispatch the material-related HTTP calls. The GET methods put
 * paging and filter values into a map and turn it into a URL with UrlBuilder.buildSignedUrl. They
 * then attach a fresh parser and pass the request to RequestHelper.send with the caller's
 * callback. The two POST methods instead put the parameters into the form body, merge in the
 * common parameters and add a separate sign value computed over them. No method keeps state
 * between calls.
 */
package com.velreren.papaqi.material.http.request;

import android.content.Context;

import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.http.api.RequestHelper;
import com.velreren.papaqi.http.entity.EntityHolder;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.http.entity.ResponseListEntity;
import com.velreren.papaqi.http.parser.FeedListParser;
import com.velreren.papaqi.http.parser.RawStringParser;
import com.velreren.papaqi.http.url.UrlBuilder;
import com.velreren.papaqi.material.http.entity.MaterialDetailEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialEntity;
import com.velreren.papaqi.material.http.entity.ReactionMaterialTypeEntity;
import com.velreren.papaqi.material.http.parser.FollowTypeParser;
import com.velreren.papaqi.material.http.parser.MaterialDetailParser;
import com.velreren.papaqi.material.http.parser.ReactionMaterialListParser;
import com.velreren.papaqi.material.http.parser.ReactionMaterialTypeParser;
import com.velreren.papaqi.utils.AppLogger;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 素材相关请求
 */
public class MaterialRequest {
    /**
     * Used as the log tag for the debug messages in this class.
     */
    private static final String TAG = MaterialRequest.class.getSimpleName();

    //素材列表请求
    public static EntityHolder requestHotReactionMaterial(String tag, int page, int pageSize,
                                                          ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>> callback) {
        // A new parser is created for each request, so no parser instance is shared between calls.
        ReactionMaterialListParser parser = new ReactionMaterialListParser();
        Map<String, String> params = new HashMap<>();
        // Numbers go out as decimal strings. For example, page 2 and pageSize 20 give the map
        // {page=2, pageSize=20} before the URL is built.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getHotMaterialsUrl(), params);
        // The builder's generic type fixes the result type the callback receives, while build is
        // given only the raw ResponseEntity class.
        Request request = new Request.Builder<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>>()
                .url(url).tag(tag).method(Request.Method.GET).parser(parser).applyDefaults()
                .build(ResponseEntity.class);
        AppLogger.logDebug(TAG, "senRequestOfHotReactionMaterial");
        return RequestHelper.send(request, callback);
    }

    //素材分类请求
    public static EntityHolder requestReactionMaterialType(Context context, String tag,
                       ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>>> callback) {
        ReactionMaterialTypeParser parser = new ReactionMaterialTypeParser();
        // The category list takes no query values, so the map is empty and only what
        // buildSignedUrl itself adds reaches the URL.
        HashMap<String, String> params = new HashMap<>();
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getAllCategoriesUrl(), params);
        Request request = new Request.Builder<ResponseEntity<ResponseListEntity<ReactionMaterialTypeEntity>>>()
                                        .url(url).tag(tag).method(Request.Method.GET).parser(parser).applyDefaults()
                                        .build(ResponseEntity.class);
        AppLogger.logDebug(TAG, "senRequestOfReactionMaterialType");
        return RequestHelper.send(request, callback);
    }

    //分类id请求
    public static EntityHolder requestReactionMaterialByCategoryId(Context context, String tag, long categoryId, int page, int pageSize,
                               ResponseCallback<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>> callback) {
        ReactionMaterialListParser parser = new ReactionMaterialListParser();
        Map<String, String> params = new HashMap<>();
        // categoryId goes out as its decimal string; for example, 1024 becomes "1024".
        params.put("categoryId", String.valueOf(categoryId));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getMaterialsByCategoryIdUrl(), params);
        Request request = new Request.Builder<ResponseEntity<ResponseListEntity<ReactionMaterialEntity>>>()
                                      .url(url).tag(tag).method(Request.Method.GET).parser(parser).applyDefaults()
                                      .build(ResponseEntity.class);
        AppLogger.logDebug(TAG, "senRequestOfReactionMaterialByCategoryId");
        return RequestHelper.send(request, callback);
    }

    //表情Feed
    public static EntityHolder requestMaterialFeeds(Context context, String tag, long materialId, int page, int pageSize, String uid,
                                              ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> callback) {
        FeedListParser parser = new FeedListParser();
        Map<String, String> params = new HashMap<>();
        params.put("materialId", String.valueOf(materialId));
        params.put("page", String.valueOf(page));
        // uid is optional. When it is null, the key is left out entirely instead of being sent as
        // the text "null".
        if(uid != null)
            params.put("uid", String.valueOf(uid));
        params.put("pageSize", String.valueOf(pageSize));
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getHotMaterialFeedsUrl(), params);
        Request request = new Request.Builder<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>()
                .url(url).tag(tag).method(Request.Method.GET).parser(parser)
                .applyDefaults().build(ResponseEntity.class);
        AppLogger.logDebug(TAG, "senRequestOfMaterialFeeds");
        return RequestHelper.send(request, callback);
    }

    //标签feed请求
    public static EntityHolder requestTagFeeds(Context context, long tagId, int page, int pageSize, String uid,
                                              ResponseCallback<ResponseEntity<ResponseListEntity<FeedDetailEntity>>> callback) {
        FeedListParser parser = new FeedListParser();
        Map<String, String> params = new HashMap<>();
        params.put("tagId", String.valueOf(tagId));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // Handles uid the same optional way as requestMaterialFeeds. uid is already a String, so
        // it is put in directly.
        if(uid != null)
            params.put("uid", uid);
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getHotTagFeedsUrl(), params);
        Request request = new Request.Builder<ResponseEntity<ResponseListEntity<FeedDetailEntity>>>()
                .url(url).method(Request.Method.GET).parser(parser)
                .applyDefaults().build(ResponseEntity.class);
        return RequestHelper.send(request, callback);
    }

    //获取素材详情
    public static EntityHolder requestMaterialDetailInfo(Context context, String tag, long materialId,
                              ResponseCallback<ResponseEntity<MaterialDetailEntity>> callback) {
        MaterialDetailParser parser = new MaterialDetailParser();
        Map<String, String> params = new HashMap<>();
        // This call expects a single MaterialDetailEntity rather than a list wrapper, and
        // MaterialDetailParser produces it.
        params.put("materialId", String.valueOf(materialId));
        String url = UrlBuilder.buildSignedUrl(ApiUrls.getMaterialDetailUrl(), params);
        Request request = new Request.Builder<ResponseEntity<MaterialDetailEntity>>()
                                    .url(url).tag(tag).method(Request.Method.GET).parser(parser)
                                    .applyDefaults().build(ResponseEntity.class);
        AppLogger.logDebug(TAG, "senRequestOfMaterialDetailInfo");
        return RequestHelper.send(request, callback);
    }

    //素材收藏上报接口
    public static Object postMaterialTypeCode(String tag, long id, int typeCode,
                                                  ResponseCallback<ResponseEntity<Integer>> callback){
        // Starts the body with id and typeCode. putAll then merges in the common parameters and
        // would overwrite either key if the common map held it too. It must run before the sign is
        // built so the signature covers those parameters.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("typeCode", String.valueOf(typeCode));
        params.putAll(UrlBuilder.buildCommonParams());
        FollowTypeParser parser = new FollowTypeParser();
        // The URL is PROTOCOL plus the path, but the sign below is computed over the path alone.
        // Both must therefore use the same getContentFollowUrl value.
        Request.Builder builder = new Request.Builder<ResponseEntity<Integer>>().url(ApiUrls.PROTOCOL+ApiUrls.getContentFollowUrl()).tag(tag).parser(parser).
                method(Request.Method.POST).applyDefaults();
        // Each map entry becomes a POST parameter. HashMap iteration order is unspecified, so the
        // order of parameters in the body is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        // sign is added last and is not itself in params. It is computed from the method name, the
        // path and every other body parameter.
        builder.addParam("sign", UrlBuilder.buildSign("POST", ApiUrls.getContentFollowUrl(), params));
        Request request = builder.build(ResponseEntity.class);
        // Set on the built request rather than on the builder, after all parameters have been
        // added.
        request.setParamEncoding("UTF-8");
        return RequestHelper.send(request, callback);
    }
    //取消素材收藏上报接口
    public static Object postMaterialStatus(String tag, long id, int typeCode,
                                              ResponseCallback<ResponseEntity<Integer>> callback){
        // Follows postMaterialTypeCode step for step. The only difference is the cancel path, used
        // for both the URL and the sign.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("typeCode", String.valueOf(typeCode));
        params.putAll(UrlBuilder.buildCommonParams());
        // This request uses the same parser and Integer response type as the favorite request
        // above.
        FollowTypeParser parser = new FollowTypeParser();
        Request.Builder builder = new Request.Builder<ResponseEntity<Integer>>().url(ApiUrls.PROTOCOL+ApiUrls.getCancelContentFollowUrl()).tag(tag).parser(parser).
                method(Request.Method.POST).applyDefaults();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        // Signs with the same cancel path as the URL above, so the path, method and parameters fed
        // to the signature all describe this request.
        builder.addParam("sign", UrlBuilder.buildSign("POST", ApiUrls.getCancelContentFollowUrl(),params));
        Request request = builder.build(ResponseEntity.class);
        request.setParamEncoding("UTF-8");
        return RequestHelper.send(request, callback);
    }
}
