/*
 * Builds client event reports ("pingbacks") and uploads them, merging repeated connection failures
 * into one report. The public add methods fill a PingBackInfo and hand it to addIMPingBackInfo,
 * which checks elapsed and queues the work on a single-thread executor. That task reads the
 * persisted aggregate from AccountStore and then either folds the new failure into it or flushes
 * it and sends the new event. Because tasks run one at a time, this read-modify-write of the cache
 * is never interleaved. init must be called first: without it the executor is null and events are
 * dropped, and sendSinglePingback refuses to send while the identity fields are empty.
 */
package com.iqiyi.hcim.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.NumberUtil;
import com.iqiyi.hcim.utils.TimeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPingBackManager {
    private static IMPingBackManager instance = new IMPingBackManager();
    /**
     * Created by init. Running tasks on one thread keeps cache updates in submission order.
     */
    private ExecutorService executor;
    private String deviceUserId;
    private String sdkVersion;
    private String productId;

    public static IMPingBackManager getInstance() {
        return instance;
    }

    /**
     * Errors are only logged. Depending on where one occurs, the executor or the identity fields
     * can stay unset, and then later reports are dropped or not sent.
     */
    public void init(String productId) {

        try {
            LoginConfig loginConfig = ImSdk.INSTANCE.getConfig();
            executor = Executors.newSingleThreadExecutor();
            this.productId = productId;
            this.deviceUserId = loginConfig.getQypid();
            this.sdkVersion = loginConfig.getClientVersion();
            Logger.debug("IMPingBackManager Init");
        } catch (Exception e) {
            Logger.debug("IMPingBackManager Init error: " + e.getMessage());
        }
    }

    public void addConnectPingBack(boolean connected, long elapsed, String code, String msg) {
        final PingBackInfo info = new PingBackInfo();
        // Type 107 marks a successful connection and 108 a failed one. Only 108 is aggregated in
        // addIMPingBackInfo.
        info.type = connected ? 107 : 108;
        info.elapsed = elapsed;
        info.errorCode = code;
        info.params = msg;
        addIMPingBackInfo(info);
    }

    public void addMessagePingBack(int type, String module, String interfaceName,
                                   boolean status, long elapsed, String code, String msg) {
        try {
            final PingBackInfo info = new PingBackInfo();
            info.type = type;
            info.module = module;
            info.interfaceName = interfaceName;
            info.status = status ? 1 : 0;
            info.elapsed = elapsed;
            info.errorCode = code;
            info.params = msg;
            addIMPingBackInfo(info);
        } catch (Throwable e) {
            Logger.logException("IMPingBackManager addMessagePingBack", e);
        }
    }

    /**
     * Tagged with interface "cp". Module, status and elapsed stay at their sentinels, so toJson
     * omits them.
     */
    public void addCustomPingBack(int type, String msg) {
        final PingBackInfo info = new PingBackInfo();
        info.type = type;
        info.interfaceName = "cp";
        info.params = msg;
        addIMPingBackInfo(info);
    }

    public void addIMPingBackInfo(final IMPingBackManager.PingBackInfo info) {
        // -1 is the "not measured" sentinel and passes. Any other negative value, and anything
        // over 30 000 ms, is rejected before queueing.
        if (info.elapsed != -1 && info.elapsed < 0) {
            Logger.warn("IMPingBackManager addIMPingBackInfo error, elapsed < 0: " + info.elapsed);
            return;
        }

        if (info.elapsed > TimeUnit.SECONDS.toMillis(30)) {
            Logger.warn("IMPingBackManager addIMPingBackInfo error, elapsed > 30s: " + info.elapsed);
            return;
        }

        try {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context applicationContext = ImSdk.INSTANCE.getSDKContext();
                        // A missing or unreadable cache becomes an empty record with type 0, which
                        // both canCollect and shouldDeliver treat as "no aggregate".
                        PingBackInfo cache = loadCachedInfo(applicationContext);
                        if (cache == null) {
                            cache = new PingBackInfo();
                        }
                        if (canCollect(cache, info)) {
                            Logger.debug("IMPingBackManager addIMPingBackInfo, collect: " + cache.describe());
                            // Count and accumulated time carry over from the cache. Example: an
                            // empty cache plus a 108 "E1" failure of 200 ms stores count 1 and ae
                            // 200, and a second "E1" failure of 400 ms stores count 2 and ae 600.
                            info.count = cache.count + 1;
                            info.accumulatedElapsed = cache.accumulatedElapsed + info.elapsed;
                            AccountStore.savePingbackCache(applicationContext, info.toJson().toString());
                        } else {
                            if (shouldDeliver(cache, info)) {
                                Logger.debug("IMPingBackManager addIMPingBackInfo, deliver: " + cache.describe());
                                // The delivered aggregate reports the mean time: continuing the
                                // example, 600 ms over 2 failures is sent with e=300. The divisor
                                // comes from the stored aggregate, which is always saved as
                                // cache.count + 1.
                                cache.elapsed = cache.accumulatedElapsed / cache.count;
                                sendSinglePingback(cache);
                                // Clearing the stored record after sending means the next failure
                                // starts a fresh aggregate.
                                AccountStore.savePingbackCache(applicationContext, "");
                            }
                            // The new event is always sent on its own, even a 108 with a new error
                            // code, so that failure does not start a new aggregate.
                            sendSinglePingback(info);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger.logException("IMPingBackManager addIMPingBackInfo", e);
        }
    }

    /**
     * A failure is collected only when the cache is empty or holds the same error code.
     * TextUtils.equals treats two null codes as equal.
     */
    private boolean canCollect(PingBackInfo cache, PingBackInfo info) {
        if (cache.type == 0) {
            return info.type == 108;
        } else {
            return info.type == 108 && TextUtils.equals(info.errorCode, cache.errorCode);
        }
    }

    /**
     * Flushes only when a stored aggregate exists and the new event is a success or a failure with
     * a different code. Other types leave the aggregate in place.
     */
    private boolean shouldDeliver(PingBackInfo cache, PingBackInfo info) {
        if (cache.type != 0) {
            if (info.type == 107 || (info.type == 108 && !TextUtils.equals(info.errorCode, cache.errorCode))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is stored, the JSON is malformed, or the record has no type.
     */
    private PingBackInfo loadCachedInfo(Context context) {
        try {
            String cached = AccountStore.getPingbackCache(context);
            if (!TextUtils.isEmpty(cached)) {
                return PingBackInfo.fromJson(new JSONObject(cached));
            }
        } catch (JSONException e) {
            Logger.printException(e);
        }
        return null;
    }

    /**
     * Type 0 means an empty record. Reports are also skipped until init has filled all three
     * identity fields.
     */
    private void sendSinglePingback(PingBackInfo info) {
        if (info.type == 0 || TextUtils.isEmpty(deviceUserId)
                || TextUtils.isEmpty(sdkVersion) || TextUtils.isEmpty(productId))
            return;
        try {
            JSONObject jsonObj = info.toJson();
            jsonObj.put("du", deviceUserId);
            jsonObj.put("v", sdkVersion);
            jsonObj.put("pu", productId);
            jsonObj.put("pf", "android");
            jsonObj.put("dev", Build.MODEL);
            jsonObj.put("kv", "v2.3.69");
            jsonObj.put("b", ImSdk.INSTANCE.getConfig().getBusiness());
            jsonObj.put("local_ip", NetworkUtils.getLocalIpAddress(ImSdk.INSTANCE.getSDKContext()));
            jsonObj.put("ov", Build.VERSION.SDK_INT);
            jsonObj.put("n", NetworkUtils.getNetworkType(ImSdk.INSTANCE.getSDKContext()));
            // Report time in whole seconds, from the time source in TimeUtil.
            jsonObj.put("d", TimeUnit.MILLISECONDS.toSeconds(TimeUtil.getStandardTimeMillis()));
            // "ae" is the running total kept only for the local cache, so it is removed from the
            // uploaded report.
            jsonObj.remove("ae");
            Logger.debug("IMPingBackManager sendSinglePingback, send -> " + info.describe());
            boolean uploaded = HttpActions.uploadPingback(jsonObj);
            // Only failed uploads with a type above 108 are kept for later; 107, 108 and lower
            // types are lost when their upload fails.
            if (!uploaded && info.type > 108) {
                PingbackStore.instance.write(jsonObj.toString());
            }
        } catch (Exception e) {
            Logger.logException("IMPingBackManager sendSinglePingback", e);
        }
    }

    /**
     * Field sentinels: type 0 means empty; status, elapsed and fileSize use -1 for unset; count
     * and accumulatedElapsed use 0 for no aggregate. toJson omits fields at these values.
     */
    private static class PingBackInfo {
        int type;
        String module;
        String interfaceName;
        int status = -1;
        String params;
        String errorCode;
        long elapsed = -1L;
        long fileSize = -1L;
        long count;
        long accumulatedElapsed;

        /**
         * Writes numbers as strings under short keys, and fromJson reads the same keys back, so
         * this is also the format of the persisted cache. elapsed is written only when positive,
         * so an elapsed of 0 reads back as -1.
         */
        private JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("a", String.valueOf(type));
                if (!TextUtils.isEmpty(module)) {
                    jsonObj.put("m", module);
                }
                if (!TextUtils.isEmpty(interfaceName)) {
                    jsonObj.put("i", interfaceName);
                }
                if (!TextUtils.isEmpty(params)) {
                    jsonObj.put("ps", params);
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    jsonObj.put("ec", errorCode);
                }
                if (status != -1) {
                    jsonObj.put("s", String.valueOf(status));
                }
                if (elapsed > 0) {
                    jsonObj.put("e", String.valueOf(elapsed));
                }
                if (fileSize != -1) {
                    jsonObj.put("fs", String.valueOf(fileSize));
                }
                if (count != 0) {
                    jsonObj.put("ct", String.valueOf(count));
                }
                if (accumulatedElapsed != 0) {
                    jsonObj.put("ae", String.valueOf(accumulatedElapsed));
                }
            } catch (JSONException e) {
                Logger.printException(e);
            }
            return jsonObj;
        }

        private String describe() {
            return String.format("[%s] * %s --- %s", type, count, errorCode);
        }

        /**
         * Returns null when "a" is missing or 0. Numeric fields are parsed from their string form
         * through NumberUtil.
         */
        private static PingBackInfo fromJson(JSONObject object) {
            int type = object.optInt("a");
            if (type == 0) {
                return null;
            }
            PingBackInfo info = new PingBackInfo();
            info.type = type;
            if (object.has("m")) {
                info.module = object.optString("m");
            }
            if (object.has("i")) {
                info.interfaceName = object.optString("i");
            }
            if (object.has("ps")) {
                info.params = object.optString("ps");
            }
            if (object.has("s")) {
                info.status = NumberUtil.parseInt(object.optString("s"));
            }
            if (object.has("ec")) {
                info.errorCode = object.optString("ec");
            }
            if (object.has("e")) {
                info.elapsed = NumberUtil.parseLong(object.optString("e"));
            }
            if (object.has("fs")) {
                info.fileSize = NumberUtil.parseLong(object.optString("fs"));
            }
            if (object.has("ct")) {
                info.count = NumberUtil.parseLong(object.optString("ct"));
            }
            if (object.has("ae")) {
                info.accumulatedElapsed = NumberUtil.parseLong(object.optString("ae"));
            }
            return info;
        }
    }
}
