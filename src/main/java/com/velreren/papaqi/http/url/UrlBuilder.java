/*
 * Assembles request URLs for the app's HTTP calls and share links. The signed builders start from
 * ApiUrls.PROTOCOL plus a base path and append URL-encoded query pairs. They then append a sign
 * that buildSign computes with Md5Utils.md5 over the base path and the raw, key-sorted pairs.
 * buildSignedUrl first merges in the device and account parameters from buildCommonParams. The
 * share helpers append tracking pairs to an existing link, and the media builder signs its path
 * and query with Protect.getQdvf before adding the host.
 */
package com.velreren.papaqi.http.url;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.velreren.Protect;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.config.ApiUrls;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.StatisticsConstants;
import com.velreren.papaqi.statistics.b.NetworkUtils;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.Md5Utils;

import org.velreren.context.ContextUtils;
import org.velreren.context.product.ProductConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlBuilder {

    /**
     * 附加 sign 和 通用参数
     */
    public static String buildSignedUrl(String baseURL, Map<String, String> params) {

        // A null or empty base returns null rather than a URL, so callers must check the result
        // before issuing a request.
        if (TextUtils.isEmpty(baseURL)) {
            AppLogger.logError("Notification url::buildPaoPaoGetUrl base url is null");
            return null;
        }
        StringBuffer url = new StringBuffer(ApiUrls.PROTOCOL);
        url.append(baseURL).append("?");

        // With null params, neither the common parameters nor a sign are added, leaving only the
        // protocol, the base path and a trailing question mark.
        if (params != null) {
            // putAll writes into the caller's map, so after the call that map also holds the
            // common parameters, which replace any caller entries with the same keys.
            params.putAll(buildCommonParams());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each value is URL-encoded for the query, but buildSign receives the raw map, so
                // the sign is computed over unencoded values.
                url.append("&").append(entry.getKey()).append("=").append(Md5Utils.urlEncode(entry.getValue()));
            }
            String sign = buildSign("", baseURL, params);
            url.append("&").append("sign").append("=").append(sign);
        }
        // 参数里含有 authcookie，日志里只打印地址本身
        AppLogger.logDebug("Notification url: " + ApiUrls.PROTOCOL + baseURL);
        return url.toString();
    }

    /**
     * 通用参数Bundle
     */
    public static Bundle buildCommonBundle() {
        // Uses the same keys as buildCommonParams except qypid, and it stores authcookie as
        // returned, possibly null, without passing it through nullToEmpty.
        Bundle bundle = new Bundle();

        bundle.putString("agentversion", DeviceInfo.getAppVersion());
        bundle.putString("authcookie", PassportAccountInfo.getAuthCookie());
        bundle.putString("deviceId", DeviceInfo.getDeviceId());
        bundle.putString("agenttype", String.valueOf(6));
        bundle.putString("timestamp", String.valueOf(System.currentTimeMillis()));

        return bundle;
    }

    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("agentversion", DeviceInfo.getAppVersion());
        // nullToEmpty ensures a missing cookie is sent and signed as an empty value rather than
        // null.
        params.put("authcookie", nullToEmpty(PassportAccountInfo.getAuthCookie()));
        params.put("deviceId", DeviceInfo.getDeviceId());
        params.put("agenttype", String.valueOf(6));
        // The time is read on every call, and because it enters the sign, rebuilding the same
        // request yields a different sign.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("qypid", "");
        return params;
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * Builds method + baseURL + "?" + key=value pairs joined by & in ascending key order, skipping
     * any sign key, and returns Md5Utils.md5 of that string. For example, base host/a with {t=9,
     * a=1} gives host/a?a=1&t=9 before hashing.
     */
    public static String buildSign(String method, String baseURL, Map<String, String> params) {
        StringBuilder basicParam = new StringBuilder();
        //对 key 进行排序
        Map<String, String> treeMap = new TreeMap<>();
        // The TreeMap makes the sign independent of the HashMap order used when the URL itself was
        // written; a null key would throw here under natural ordering.
        treeMap.putAll(params);

        for (String key : treeMap.keySet()) {
            if ("sign".equals(key)) {
                continue;
            }
            // A separator is added only after a pair already exists, so the joined string never
            // starts with &.
            if (!basicParam.toString().equals("")) {
                basicParam.append("&");
            }
            basicParam.append(key).append("=").append(treeMap.get(key));
        }
        // 排序后拼接在一起的参数
        String params_before = method + baseURL + "?" + basicParam.toString() + "";

        // 参数里含有 authcookie，日志里不打印参数
        AppLogger.logDebug("URLBuilder", "sign_before: " + method + baseURL);

        // 排序后的拼接参数进行md5. 得到sign
        String sign = Md5Utils.md5(params_before);
        AppLogger.logDebug("URLBuilder", "sign_after: " + sign);
        return sign;

    }

    /**
     * 分享使用的地址
     */
    public static String appendShareParams(String baseURL, long feedId) {

        // Returns the input unchanged, whether null or empty, rather than converting it.
        if (TextUtils.isEmpty(baseURL)) {
            AppLogger.logError("baseurl:: buildShareUrlForH5Pingback base url is null");
            return baseURL;
        }
        StringBuffer url = new StringBuffer(baseURL);
        // Opens the query with ?, so baseURL must not already carry one; from_pu falls back to 0
        // when no user id is available.
        url.append("?")
                .append("").append("=").append(StatisticsConstants.PINGBACK_ID_MAIN).append("&")
                .append("feedid").append("=").append(feedId).append("&")
                .append("from_u").append("=").append(DeviceInfo.getDeviceId()).append("&")
                .append("from_pu").append("=").append(TextUtils.isEmpty(LoginManager.getUserId()) ? "0" : LoginManager.getUserId()).append("&")
                .append("source").append("=").append("share");
        AppLogger.logDebug("URLBuilder", "url: ", url.toString());
        return url.toString();
    }

    /**
     * 用于分享url后添加
     */
    public static String appendFromParams(String baseURL) {
        // Starts with &, so baseURL must already have a query string, such as one produced by
        // appendShareParams.
        if (!TextUtils.isEmpty(baseURL)) {
            StringBuffer url = new StringBuffer(baseURL);
            url.append("&")
                    .append("").append("=").append(StatisticsConstants.PINGBACK_ID_SECOND).append("&")
                    .append("from_u").append("=").append(DeviceInfo.getDeviceId()).append("&")
                    .append("from_pu").append("=").append(TextUtils.isEmpty(LoginManager.getUserId()) ? "0" : LoginManager.getUserId());
            return url.toString();
        }
        return baseURL;
    }

    public static String appendShareSource(String baseURL){
        if (!TextUtils.isEmpty(baseURL)) {
            StringBuffer url = new StringBuffer(baseURL);
            url.append("?")
                    .append("").append("=").append(StatisticsConstants.PINGBACK_ID_MAIN).append("&")
                    .append("from_u").append("=").append(DeviceInfo.getDeviceId()).append("&")
                    .append("source").append("=").append("share");
            // Here from_pu is left out entirely for an empty user id, instead of being sent as 0
            // as in the other two share helpers.
            if (!TextUtils.isEmpty(LoginManager.getUserId())){
                url.append("&")
                        .append("from_pu").append("=").append(LoginManager.getUserId());
            }
            return url.toString();
        }
        return baseURL;
    }

    /**
     * Uses the same URL and sign layout as buildSignedUrl, but with its own parameter set and
     * without the common parameters, so no authcookie or timestamp is sent or signed.
     */
    public static String buildFetchUpgradeInfoUrl(){

        String baseURL = ApiUrls.getUpgradeInitUrl();

        if (TextUtils.isEmpty(baseURL)) {
            AppLogger.logError("Notification url::buildPaoPaoGetUrl base url is null");
            return null;
        }
        Map<String, String> params = new HashMap<>();

        params.put("app_v", DeviceInfo.getAppVersion());         //app版本号
        params.put("app_k", ProductConfig.appKey);//app名字，用于区分不同业务线
        params.put("dev_os", NetworkUtils.getOsVersion());           //系统版本
        params.put("dev_ua", NetworkUtils.getDeviceModel());           //设备型号
        params.put("", ContextUtils.getClientParam(PPQApplication.getInstance()));
        params.put("app_gv",""); //灰度版本号
        params.put("platform_id", "1017"); //平台id
        params.put("secure_v", "1"); //协议版本号
        params.put("secure_p", ""); //协议平台类型

        StringBuffer url = new StringBuffer(ApiUrls.PROTOCOL);
        url.append(baseURL).append("?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.append("&").append(entry.getKey()).append("=").append(Md5Utils.urlEncode(entry.getValue()));
            }
            String sign = buildSign("", baseURL, params);
            url.append("&").append("sign").append("=").append(sign);
        }
        AppLogger.logDebug("buildFetchUpgradeInfoURL url: " + url.toString());
        return url.toString();
    }

    /**
     * 构造获取视频资源的url
     */
    public static String buildDashMaterialInfoUrl(long tvid,String source){

        String baseURL =  ApiUrls.getCacheHost();

        if (TextUtils.isEmpty(baseURL)) {
            AppLogger.logError("Notification url: buildDashMaterialInfoURL base url is null");
            return null;
        }
        Map<String, String> params = new HashMap<>();

        params.put("tvid", String.valueOf(tvid)); //tvId
        params.put("", "500");
        params.put("", "0");
        params.put("abid", "0");
        params.put("src", "");
        params.put("", "1");
        params.put("", "0");
        params.put("", "chijing");
        params.put("", "0");
        params.put("", source);
        params.put("k_uid", DeviceInfo.getDeviceId());
        params.put("k_tag", "1");
        params.put("", "");
        params.put("", "0");
        params.put("", "0");
        params.put("", "0");
        params.put("", "0");

        StringBuffer urlbegin = new StringBuffer("http://").append(baseURL);

        // Pairs are written as key=value& in HashMap order; the map always has entries, so a
        // trailing & exists for the deletion below.
        StringBuffer url = new StringBuffer("/dash?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                //对value编码后再进行拼接
                url.append(entry.getKey()).append("=").append(Md5Utils.urlEncode(entry.getValue()))
                        .append("&");
            }
        }

        //删除最后一个&
        url.deleteCharAt(url.length() - 1);

        // The Protect value is computed over the path and query only, before the host is prepended
        // and before the value itself is appended, so changing that order changes what gets
        // signed.
        String qdv = Protect.getQdvf(PPQApplication.getInstance(), url.toString(), "");

        String signs = new StringBuffer().append("&").append("").append("=").append(qdv).toString();
        url.append(signs);


        // Joins the host prefix to the signed path, reusing urlbegin as the result buffer.
        url = urlbegin.append(url);
        AppLogger.logDebug("buildDashMaterialInfoURL url: " + url.toString());

        return url.toString();
    }

}
