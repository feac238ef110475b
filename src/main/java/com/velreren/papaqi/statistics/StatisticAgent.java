/*
 * sendV5 and sendLegacy each assemble a fresh ordered map of device, app and network fields, merge
 * in the caller's extras, build the target URL from the host setting and pass everything to the
 * shared HttpPingbackSender as a GET. putIfValid and the putParam overloads are the helpers that
 * keep empty values out of the map.
 */
package com.velreren.papaqi.statistics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.statistics.b.IdGenerator;
import com.velreren.papaqi.statistics.b.NetworkUtils;
import com.velreren.papaqi.utils.DeviceInfo;
import com.velreren.papaqi.utils.Md5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.context.product.ProductConfig;

/**
 * Builds the common pingback parameters and hands them to one shared HTTP sender. The constructor
 * starts a dedicated handler thread.
 * The setting "ppq.stats.host" (host:port) names the pingback server in place of stats.example.
 */
public class StatisticAgent {

    /**
     * Created when the class loads, so the first call to either static send method also brings up
     * the handler thread.
     */
    public static StatisticAgent INSTANCE = new StatisticAgent();
    private final Handler handler;
    public HttpPingbackSender httpSender;

    public StatisticAgent() {
        HandlerThread ht = new HandlerThread("StatisticAgent");
        ht.start();
        handler = new Handler(ht.getLooper());
        httpSender = new HttpPingbackSender();
    }

    /**
     * A null map returns null; an empty key or value leaves the map unchanged, so a value of ""
     * means the key is simply absent.
     */
    public static Map<String, String> putIfValid(LinkedHashMap<String, String> attrs, String key, String val) {
        if (attrs == null) {
            return null;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
            return attrs;
        }
        attrs.put(key, val);
        return attrs;
    }

    /**
     * A number always converts to non-empty text, so it is always added; 0 becomes "0".
     */
    protected static void putParam(LinkedHashMap<String, String> attrs, String key, long val) {
        putIfValid(attrs, key, String.valueOf(val));
    }

    protected static void putParam(LinkedHashMap<String, String> attrs, String key, int val) {
        putIfValid(attrs, key, String.valueOf(val));
    }

    static boolean initialized = false;

    public static void sendV5(String block, LinkedHashMap<String, String> extraParams) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        putIfValid(map, "p1", StatisticsConstants.PINGBACK_ID_MAIN);
        putIfValid(map, "u", DeviceInfo.getDeviceId());
        // A direct put, so "pu" is always present and empty when logged out, unlike the fields
        // added through putIfValid.
        map.put("pu", LoginManager.isLogin() ? LoginManager.getUserId() : "");
        putIfValid(map, "v", DeviceInfo.getVersionName());
        putIfValid(map, "os", NetworkUtils.getOsVersion());
        putIfValid(map, "ua_model", Md5Utils.md5(NetworkUtils.getDeviceModel()));
        putParam(map, "stime", System.currentTimeMillis());
        putIfValid(map, "de", IdGenerator.getSessionId());
        putIfValid(map, "rn", String.valueOf(IdGenerator
                .nextRandom()));
        putParam(map, "net_work", NetworkUtils.getNetworkType(PPQApplication.getInstance()).intValue());
        putIfValid(map, "mkey", ProductConfig.appKey);
        // Extras go in after the common fields, so an extra with the same key replaces its value
        // but keeps the key's original position in the query.
        if (extraParams != null) {
            map.putAll(extraParams);
        }
        String url = "http://" + System.getProperty("ppq.stats.host", "stats.example") + "/v5/ppq/" + block;

        // Requests are tracked under the application context and never flagged as table pingbacks.
        INSTANCE.httpSender.sendGet(PPQApplication.getInstance(), url, map, false);
    }

    public static void sendLegacy(String part, LinkedHashMap<String, String> extraParams) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        putIfValid(map, "pf", "2");
        putIfValid(map, "p", "22");
        putIfValid(map, "p1", "226");
        putIfValid(map, "u", DeviceInfo.getDeviceId());
        putIfValid(map, "v", DeviceInfo.getVersionName());
        putIfValid(map, "os", NetworkUtils.getOsVersion());
        putIfValid(map, "brand", Build.BRAND);
        putIfValid(map, "ua", Md5Utils.md5(NetworkUtils.getDeviceModel()));
        putParam(map, "net", NetworkUtils.getNetworkType(PPQApplication.getInstance()).intValue());
        putIfValid(map, "qyid", DeviceInfo.getQyId());
        putParam(map, "crpo", 0);
        putIfValid(map, "mkey", ProductConfig.appKey);
        if (extraParams != null) {
            map.putAll(extraParams);
        }
        // The legacy path puts part directly after the host, with no version prefix.
        String url = "http://" + System.getProperty("ppq.stats.host", "stats.example") + "/" + part;

        INSTANCE.httpSender.sendGet(PPQApplication.getInstance(), url, map, false);
    }
}
