/*
 * Gathers a flat string map of app and device attributes for a fingerprint request and can render
 * it as JSON. collect fills the shared infoMap by calling each private getter in turn. Several
 * getters catch any Throwable, so one failing source stores a fallback value instead of aborting
 * the whole collection. toJson serializes whatever infoMap holds at that moment, so collect must
 * run first or the output is an empty JSON object.
 */
package com.velreren.security.fingerprint.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

import com.velreren.security.fingerprint.cache.FingerPrintCache;
import com.velreren.security.fingerprint.utils.FingerprintUtils;
import org.velreren.basecore.utils.ChannelUtils;
import org.velreren.context.CorePropsProvider;
import org.velreren.context.ExtraInfoProvider;
import org.velreren.context.device.PackageNames;

public class DeviceInfoCollector {

    /**
     * Created once in the constructor and reused: each collect overwrites the same eight keys, so
     * repeated calls keep one entry per key rather than piling up.
     */
    private Map<String, String> infoMap;
    private Context context;

    public DeviceInfoCollector(Context context) {

        infoMap = new HashMap<>();
        this.context = context;
    }

    private String getCoreProps() {
        String props;
        try {
            props = CorePropsProvider.getCoreProps(context);
            DebugLog.log("DataCollector---->", "coreProps is : ", props);
        }catch (Throwable e) {
            e.printStackTrace();
            props = e.getMessage();
            DebugLog.log("DataCollector---->", "get coreProps exception");
        }
        return props;
    }

    private int getVersionCode(Context context) {
        // Stays -1 when context is null, the package lookup throws, or versionName is null, so
        // "aa" becomes "-1" in those cases.
        int versionCode = -1;
        if (context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info.versionName != null) {
                    versionCode = info.versionCode;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                DebugLog.log("DataCollector---->", e.toString());
            }
        }
        return versionCode;
    }

    private String getVersion() {
        return "6.0";
    }

    private String getPackageName() {

        // Empty string when there is no context, so collect still stores a value under "fu".
        return context == null ? "" : PackageNames.resolvePackageName(context);
    }

    // Reuses a stored message id, creating and storing a new one on first use
    private String getMessageId() {

        FingerPrintCache cache = new FingerPrintCache(context);
        String msgId = cache.getStoredValue("DFP_DEV__MSG_ID");
        // Only the first call, when FingerPrintCache has nothing under this key, generates a UUID;
        // later calls return the stored id, so "kl" stays the same across collects while the cache
        // keeps it.
        if (msgId == null) {
            msgId = UUID.randomUUID().toString();
            cache.storeValue("DFP_DEV__MSG_ID", msgId);
        }

        return msgId;
    }

    private String getChannelId() {

        return ChannelUtils.getChannelId(context);
    }

    private String getBuildFingerprint() {
        String buildFingerprint;
        try {
            buildFingerprint = Build.FINGERPRINT;

        }catch (Throwable e) {
            DebugLog.log("DataCollector---->", e);
            buildFingerprint = e.getMessage();
        }
        return buildFingerprint;
    }

    private String getExtraInfo() {
        String brand;
        try {
            brand = ExtraInfoProvider.getExtraInfo();
        }catch (Throwable e) {
            DebugLog.log("DataCollector---->", e);
            // Falls back to an empty string, unlike getCoreProps and getBuildFingerprint, which
            // store the exception message.
            brand = "";
        }
        return brand;
    }

    /**
     * Fills infoMap in a fixed order and returns that same map object, not a copy, so a caller
     * that changes it also changes what toJson emits.
     */
    public Map collect() {

        infoMap.put("qf", getVersion());
        infoMap.put("fu", getPackageName());
        infoMap.put("go", getChannelId());
        infoMap.put("aa", String.valueOf(getVersionCode(context)));
        infoMap.put("ab", getCoreProps());
        infoMap.put("bb", getBuildFingerprint());
        infoMap.put("kl", getMessageId());
        infoMap.put("bg", getExtraInfo());

        return getInfoMap();
    }

    public String toJson() {

        if (infoMap != null) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : infoMap.entrySet()) {
                try {
                    // A JSONException on any entry aborts the whole conversion with "" after
                    // logging it, instead of skipping just that entry.
                    json.put(entry.getKey(), entry.getValue());
                }catch (JSONException e) {
                    FingerprintUtils.logError(context, null, 5, "collect devInfo exception: "
                            + e.getMessage());
                    return "";
                }
            }
            return json.toString();
        }
        return "";
    }

    private Map getInfoMap() {

        return infoMap;
    }
}
