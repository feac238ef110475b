/*
 * Gives JS get, post and cancel calls backed by NetWorkHelper. The ReadableMap is converted to a
 * JSONObject, and that one object supplies url and params and also serves as the config. Config
 * keys such as headers or uniqueid therefore sit at the same level as url. The module's constants
 * give JS the three cache mode strings that NetWorkHelper.getCacheMode recognises.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.utils.ReactJsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.Request;

/**
 * Desc:
 * 网络请求模块，请求结果通过Promise返回给RN
 * 参数：
 * url：请求地址
 * params：json请求参数
 * 配置信息：
 * --cacheMode：（cacheAndNet，cacheOnly，netOnly）
 * --cacheKey: 缓存Key
 * --cacheTime: 缓存时间
 * --writeTimeOut：写入超时时间
 * --readTimeOut：读取超时时间
 * --maxRetry：最大重试次数
 * --headers：json请求头
 * --uniqueid：请求标识，用于取消请求
 * 该模块对外提供get,post,cancel方法
 */
@ReactModule(name = NetWorkModule.CLASS_NAME)
public class NetWorkModule extends ReactContextBaseJavaModule {
    /**
     * getName and the ReactModule annotation share this constant.
     */
    public static final String CLASS_NAME = "QYRNNetWorkModule";
    private static final String NET_ONLY = "NET_ONLY";
    private static final String CACHE_ONLY = "CACHE_ONLY";
    private static final String CACHE_NET = "CACHE_NET";


    public NetWorkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        // Maps constant names to the strings getCacheMode accepts. For example, JS reads NET_ONLY
        // on the module and gets netOnly.
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put(NET_ONLY, "netOnly");
        constants.put(CACHE_ONLY, "cacheOnly");
        constants.put(CACHE_NET, "cacheAndNet");
        return constants;
    }

    /**
     * get请求
     *
     * @param resquestInfo 请求信息
     * @param promise      请求结果回调
     */
    @ReactMethod
    public void get(ReadableMap resquestInfo, Promise promise) {
        try {
            JSONObject jsonObject = ReactJsonUtil.convertMapToJson(resquestInfo);
            // A missing url gives an empty string, and missing params give null, in which case the
            // request is sent with no parameters.
            String url = jsonObject.optString("url");
            JSONObject params = jsonObject.optJSONObject("params");
            // The whole request map is passed on as the config, so NetWorkHelper reads cacheMode,
            // headers, uniqueid and the timeouts from the same object as url.
            JSONObject config = jsonObject;
            NetWorkHelper.request(url, params, config, promise, Request.Method.GET);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * post请求
     *
     * @param resquestInfo 请求信息，
     * @param promise      请求结果回调
     */
    @ReactMethod
    public void post(ReadableMap resquestInfo, Promise promise) {
        try {
            JSONObject jsonObject = ReactJsonUtil.convertMapToJson(resquestInfo);
            // Unlike get, url and params are required here. If either is missing, the
            // JSONException is logged and the promise is rejected with it.
            String url = jsonObject.getString("url");
            JSONObject params = jsonObject.getJSONObject("params");
            JSONObject config = jsonObject;
            NetWorkHelper.request(url, params, config, promise, Request.Method.POST);
        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 根据uniqueid取消请求
     */
    @ReactMethod
    public void cancel(String keys, Promise promise) {
        // keys is compared with the uniqueid that an earlier get or post carried in its config.
        NetWorkHelper.cancelRequest(keys, promise);
    }
}
