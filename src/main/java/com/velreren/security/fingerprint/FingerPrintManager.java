/*
 * Provides the device fingerprint (DFP) and the encoded device environment info (dim) from local
 * storage. Readers try FingerPrintCache's stored value and then its file copy, and they return an
 * empty string instead of null. When nothing is stored, the callback variant starts a background
 * request through DfpRequester. getDim starts a background regeneration that collects device info,
 * Base64-encodes it and saves it to both the cache and a file. buildDfpJson combines dfp and dim
 * with an HMAC-SHA1 signature into one JSON object.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.security.fingerprint.cache.FingerPrintCache;
import com.velreren.security.fingerprint.request.DeviceInfoCollector;
import com.velreren.security.fingerprint.request.DfpRequester;
import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.utils.FingerprintUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.crypto.Base64Encoder;
import org.velreren.context.ContextHolder;
import org.velreren.video.module.fingerprint.exbean.ExBeanCallback;

/**
 * 设备指纹获取入口
 */
public class FingerPrintManager {

    private FingerPrintManager() {}

    private static class SingletonHolder {


        private SingletonHolder() {
        }
        /**
         * Created on first access to the holder class, which the JVM initialises lazily and only
         * once.
         */
        static FingerPrintManager INSTANCE = new FingerPrintManager();
    }

    /**
     * 获取单例
     */
    public static FingerPrintManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * 获取缓存的DFP，获取的是存储在本地的DFP
     */
    public String getDfp(Context context) {
        String dfp = null;

        try {
            String fingerPrint = loadDfpFromStore(context);
            // An empty stored value counts as missing, so the file copy is tried.
            if (!TextUtils.isEmpty(fingerPrint)) {
                dfp = fingerPrint;
            } else {
                dfp = loadDfpFallback(context);
            }
        } catch (FingerprintException e) {
            // A store failure leaves dfp null, so the method still returns an empty string.
            e.printStackTrace();
            DebugLog.log(FingerPrintManager.class.getSimpleName() + " : ", e
                    .getMessage());
        }
        return dfp == null ? "" : dfp;
    }

    private String loadDfpFromStore(Context context) throws FingerprintException {
        return new FingerPrintCache(context).getFingerPrint();
    }

    /**
     * 同步获取DFP
     */
    public String getDfpOrEmpty(Context context) {
        // Unlike getDfp, reads only the stored value and never the file copy.
        FingerPrintCache cache = new FingerPrintCache(context);
        String dfp = "";
        try {
            dfp = cache.getFingerPrint();
            if (dfp == null) {
                dfp = "";
            }
        } catch (FingerprintException e) {
            e.printStackTrace();
            DebugLog.log(FingerPrintManager.class.getSimpleName() + " : ", e
                    .getMessage());
        }

        return dfp;
    }

    private String loadDfpFallback(Context context) {
        return new FingerPrintCache(context).readFingerPrintFromFile();
    }

    /**
     * 获取DFP，并提供回调
     */
    public String getDfpWithCallback(Context context, ExBeanCallback callback) {
        String dfp;
        try {
            dfp = loadDfpFromStore(context);
            if (TextUtils.isEmpty(dfp)) {
                dfp = loadDfpFallback(context);
            }
            //如果没有dfp就异步请求
            if (TextUtils.isEmpty(dfp)) {

                // The request starts before onFailure runs, and this call still returns an empty
                // string; the callback is also handed to DfpRequester.
                requestDfpAsync(context, callback);

                if (callback != null) {
                    callback.onFailure("local dfp is null");
                }
                dfp = "";
            } else {
                if (callback != null) {
                    callback.onSuccess(dfp);
                }
            }

        } catch (Throwable e) {
            // Throwable is caught, so an error from the stores, or one thrown by onSuccess, also
            // starts a background request and reports onFailure.
            requestDfpAsync(context, callback);

            if (callback != null) {
                callback.onFailure("local dfp get exception : " + e.getMessage());
                e.printStackTrace();

                DebugLog.log(FingerPrintManager.class.getSimpleName() + " : ", e
                        .getMessage());

            }
            dfp = "";
        }

        return dfp;
    }

    private void requestDfpAsync(Context context, ExBeanCallback callback) {
        new RequestDfpThread(context, callback).start();
    }

    /**
     * 生成并保存设备环境信息
     */
    public String createDfp(Context  context) {
        return createAndSaveDfp();
    }

    /**
     * Collection and storage always use ContextHolder.appContext.
     */
    private static String createAndSaveDfp() {
        DeviceInfoCollector collect = new DeviceInfoCollector(ContextHolder.appContext);
        collect.collect();
        String devEnvInfo = collect.toJson();
        // The JSON bytes use the platform default charset; the returned string is the same value
        // written to both stores.
        String encDevInfo = new String(Base64Encoder.encode(devEnvInfo.getBytes(), 2));
        FingerPrintCache cache = new FingerPrintCache(ContextHolder.appContext);
        // Writing to both the cache and a file lets getDim fall back to the file copy.
        cache.saveDevEnvInfo(encDevInfo);
        cache.writeDevEnvToFile(encDevInfo);
        return encDevInfo;
    }

    private void refreshDfpAsync() {
        new Thread(new DfpGenerateTask()).start();
    }

    public String getDim(Context context) {
        FingerPrintCache cache = new FingerPrintCache(context);
        String devEnvInfo = cache.getDevEnvInfo();
        // Only null triggers the file read; an empty cached string skips it, returns empty, and
        // still triggers regeneration below.
        if (devEnvInfo == null) {
            devEnvInfo = cache.readDevEnvFromFile();
        }
        if (TextUtils.isEmpty(devEnvInfo)) {
            // Regeneration runs on a new thread, so this call still returns an empty string.
            refreshDfpAsync();
        }
        return devEnvInfo == null ? "" : devEnvInfo;
    }

    public JSONObject buildDfpJson(Context context) {
        JSONObject resultJson = new JSONObject();
        try {
            String dfp = getDfp(context);
            String dim = getDim(context);
            // Signs dfp, then dim, then the fixed platform and version text that match the plat
            // and ver fields; for example dfp "a" and dim "b" sign "abANDROID6.0".
            String sig = FingerprintUtils.hmacSha1(dfp + dim + "ANDROID6.0");
            resultJson.put("dfp", dfp);
            resultJson.put("dim", dim);
            resultJson.put("ver", "6.0");
            resultJson.put("plat", "ANDROID");
            resultJson.put("sig", sig);
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still returned.
            e.printStackTrace();
            DebugLog.log(FingerPrintManager.class.getSimpleName() + " : ", e
                    .getMessage());
        }
        return resultJson;
    }

    /**
     * Static, so it holds no manager reference; refreshDfpAsync runs it on a new thread.
     */
    private static class DfpGenerateTask implements Runnable {
        @Override
        public void run() {
            createAndSaveDfp();
        }
    }


    /**
     * Named thread that passes the context and callback to DfpRequester away from the caller's
     * thread.
     */
    private class RequestDfpThread extends Thread {

        private Context context;
        private ExBeanCallback callback;

        public RequestDfpThread(Context context,ExBeanCallback callback){
            super("RequestDFPThread");
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            new DfpRequester().requestDfp(context,callback);
        }
    }
}
