/*
 * Reads a cloud-control JSON array from shared preferences once and answers URL checks from it.
 * getInstance stores the context before touching InstanceHolder, so the constructor picks a random
 * bucket in 0–99 and then loadConfig can read preferences. loadConfig turns the array into two
 * flags: scan, and an external JS SDK switch that applies to only a share of instances.
 * shouldInterceptUrl returns those flags for two reserved keys, and otherwise matches the URL
 * against the array entries.
 */
package org.velreren.basecore.widget.commonwebview.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.storage.prefs.SharedPreferencesUtils;

public class CommonWebViewHelper {
    /**
     * Static so getInstance can set it before the holder class builds the instance. Only the
     * context present at that first build reaches loadConfig; later calls just overwrite the
     * field.
     */
    private static Context context;
    private JSONArray cloudConfig;
    private boolean scanEnabled = false;
    // 控制是否拦截外部JS SDK
    private boolean interceptJSSDK = false;
    // 控制拦截外部JS SDK生效的比例
    private int randomBucket = 0;

    private CommonWebViewHelper() {
        // 初始化[0,100)的随机整数
        randomBucket = new Random().nextInt(100);
        DebugLog.v("CommonWebViewHelper", randomBucket);
        loadConfig();
    }

    public static CommonWebViewHelper getInstance(Context appContext) {
        // This must come before InstanceHolder is touched, because the constructor reads context
        // through loadConfig.
        context = appContext;
        return InstanceHolder.instance;
    }

    
    public static class InstanceHolder {
    	
    	@SuppressLint("StaticFieldLeak")
        private static final CommonWebViewHelper instance = new CommonWebViewHelper();
    }
    
    private void loadConfig(){
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getString(context, "_NC_WEB_LOAD_URL_LIST", ""))) {
            try {
                // Only the "v930" array of the stored object is used. Index 0 holds the scan flag,
                // index 1 the intercept flag and index 2 the percentage threshold. Elements from
                // index 1 on are also compared as URLs in shouldInterceptUrl.
                cloudConfig = new JSONObject(SharedPreferencesUtils.getString(context, "_NC_WEB_LOAD_URL_LIST", "")).optJSONArray("v930");
                if (cloudConfig != null){
                    // webview scan开关
                    if (cloudConfig.length() > 1 && "true".equals(cloudConfig.opt(0))) {
                        scanEnabled = true;
                    }
                    // webview拦截外部JS SDK功能开关
                    if (cloudConfig.length() > 2 && "1".equals(cloudConfig.opt(1)) && randomBucket < getInterceptThreshold()) {
                        // Example: a threshold of 10 enables interception for buckets 0 to 9,
                        // about one instance in ten. With three or fewer elements the threshold is
                        // -1, so no bucket qualifies.
                        interceptJSSDK = true;
                        DebugLog.v("CommonWebViewHelper", "isInterceptJSSDK=" + interceptJSSDK);
                    }
                }
                DebugLog.v("CommonWebViewHelper", cloudConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.v("CommonWebViewHelper", "CloudControl value is null");
        }

    }

    /**
     * 获取配置中的阈值
     * @return 阈值，例如10，表示按10%比例随机生效
     */
    private int getInterceptThreshold (){
        // Returns -1 unless the array has more than three elements. optInt gives 0 for a
        // non-numeric entry, which also disables interception because the bucket is never
        // negative.
        int i = -1;
        if (cloudConfig.length() > 3){
            DebugLog.v("CommonWebViewHelper", "i=" + cloudConfig.optInt(2,0));
            i = cloudConfig.optInt(2);
        }
        return i;
    }

    /**
     * Two reserved keys return the flags. Any other string is matched against the config with its
     * query part removed, so "page?x=1" is compared as "page".
     */
    public boolean shouldInterceptUrl(String url) {
        if (url != null) {
            // 是否拦截scan
            if (url.equals("scan")) {
                return scanEnabled;
            // 是否拦截external JS SDK
            } else if (url.equals("interceptJSSDK")){
                DebugLog.v("CommonWebViewHelper", interceptJSSDK);
                return interceptJSSDK;
            }
            // 拦截黑名单中的webview地址
            if (url.contains("?"))
                url = url.substring(0, url.indexOf("?"));
            if (cloudConfig != null)
                for (int i = 1; i < cloudConfig.length(); i++) {
                    try {
                        // equals is called on the raw JSON element, so only string entries can
                        // match. A JSONException on one entry is printed and the loop goes on.
                        if (url.equals(cloudConfig.get(i))) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
        // A null URL, a missing config or no match all give false.
        return false;
    }

}
