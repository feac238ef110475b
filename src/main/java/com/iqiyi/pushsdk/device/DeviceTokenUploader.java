/*
 * Uploads a push token, together with device and app settings, to the device upload endpoint as a
 * signed query string, skipping repeats and retrying once after a failure. uploadDeviceToken first
 * takes a lock and compares the token with the one stored in PushPreferences and with the last
 * upload time. It then calls buildUploadUrl, which reads the shared DeviceRegisterParams and signs
 * the parameters through signParams. The request goes through a shared PushHttpClient, and a
 * failed request, a non-success code or an unreadable body leads to scheduleRetry, which resends
 * the same URL five minutes later. The static flags tokenUploaded and forceUpload are shared by
 * all calls and are read in the response callbacks.
 */
package com.iqiyi.pushsdk.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.PlayerCore;
import com.iqiyi.pushsdk.PushHttpClient;
import com.iqiyi.pushsdk.PushPreferences;
import com.iqiyi.pushsdk.PushTaskManager;
import com.iqiyi.pushsdk.StringUtils;
import com.iqiyi.pushsdk.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeviceTokenUploader {
    // 是否上传到测试环境
    private static boolean useTestServer = false;
    /**
     * Set to true by buildUploadUrl before each request and to false by a forced upload; the
     * response callbacks check it to decide whether to record the upload time.
     */
    private static boolean tokenUploaded = false;
    // 是否强制上传token
    private static boolean forceUpload = false;
    /**
     * Guards the token comparison, the preference writes and the URL building so two calls can't
     * interleave those steps; the network sends happen outside it.
     */
    private static final Object lock = new Object();

    private static PushHttpClient requester = new PushHttpClient();

    // 支持上传到测试环境
    public static void setUseTestServer(boolean bEnsure) {
        // Read only when a URL is built, so it affects uploads started after this call; a
        // scheduled retry still resends its already built URL.
        useTestServer = bEnsure;
    }

    private static String buildUploadUrl(Context context, String token) {
        // Called only from uploadDeviceToken while it holds the lock, since it writes
        // tokenUploaded.
        DeviceRegisterParams config = AppContext.getConfig();

        StringBuffer uploadUrl = new StringBuffer();
        if (useTestServer) {
            uploadUrl.append("http://10.153.108.64:8090").append("/mbdpushservice/api/v2/device/upload.action?");
        }
        else {
            // Setting "pushsdk.upload.host" (scheme and host) points the upload at another server.
            uploadUrl.append(System.getProperty("pushsdk.upload.host", "https://push-upload.example")).append("/mbdpushservice/api/v2/device/upload.action?");
        }

        uploadUrl.append("");

        String pushApp = PushTaskManager.getPushType();

        tokenUploaded = true;
        String ua = android.os.Build.MODEL;

        // This map feeds only signParams; token, os_v and ua enter it URL-decoded, while the query
        // string below carries them as given.
        Map<String, String> params = new HashMap<>();
        params.put("key", StringUtils.defaultIfEmpty(config.getKey(), ""));
        params.put("app_id", String.valueOf(config.getAppId()));
        params.put("deviceId", config.getDeviceId());
        params.put("platform", String.valueOf(config.getPlatform()));
        params.put("clientId", StringUtils.defaultIfEmpty(String.valueOf(config.getClientId()), ""));
        params.put("token", StringUtils.decodeUrl(StringUtils.defaultIfEmpty(token, "")));
        params.put("uid", StringUtils.defaultIfEmpty(config.getUid(), ""));
        params.put("version", config.getVersion());
        params.put("os_v", StringUtils.decodeUrl(android.os.Build.VERSION.RELEASE));
        params.put("os_lan", StringUtils.defaultIfEmpty(config.getOsLanguage(), ""));
        params.put("region_sw", String.valueOf(config.getRegionSwitch()));
        params.put("msg_sw", String.valueOf(config.getMsgSwitch()));
        params.put("pp_msg_sw", StringUtils.defaultIfEmpty(String.valueOf(config.getPpMsgSwitch()), ""));
        params.put("push_app", StringUtils.defaultIfEmpty(pushApp, ""));
        params.put("ua", StringUtils.decodeUrl(StringUtils.defaultIfEmpty(ua, "")));
        // quid is paired with the token, so it is left empty whenever no token is passed, both
        // here and in the query below.
        if (token == null || token.isEmpty()) {
            //token为空的时候，quid给空值
            params.put("quid", "");
        } else {
            params.put("quid", StringUtils.defaultIfEmpty(config.getQuid(), ""));
        }

        String sign = signParams(params, config.getSignKey());

        //device/upload.action
        uploadUrl.append("key=").append(StringUtils.defaultIfEmpty(config.getKey(), "")).append("&").
                append("app_id").append("=").append(config.getAppId()).append("&").
                append("deviceId").append("=").append(config.getDeviceId()).append("&").
                append("platform").append("=").append(config.getPlatform()).append("&").
                append("clientId").append("=").append(StringUtils.defaultIfEmpty(String.valueOf(config.getClientId()), "")).append("&").
                append("token").append("=").append(StringUtils.defaultIfEmpty(token, "")).append("&").
                append("uid").append("=").append(StringUtils.defaultIfEmpty(config.getUid(), "")).append("&").
                append("version").append("=").append(config.getVersion()).append("&").
                append("os_v").append("=").append(android.os.Build.VERSION.RELEASE).append("&").
                append("os_lan").append("=").append(StringUtils.defaultIfEmpty(config.getOsLanguage(), "")).append("&").
                append("region_sw").append("=").append(config.getRegionSwitch()).append("&").
                append("msg_sw").append("=").append(config.getMsgSwitch()).append("&").
                append("pp_msg_sw").append("=").append(StringUtils.defaultIfEmpty(String.valueOf(config.getPpMsgSwitch()), "")).append("&").
                append("push_app").append("=").append(StringUtils.defaultIfEmpty(pushApp, "")).append("&").
                append("ua").append("=").append(StringUtils.defaultIfEmpty(ua, ""));
        if (token == null || token.isEmpty()) {
            //token为空的时候，quid给空值
            uploadUrl.append("&").append("quid").append("=").append("");
        } else {
            uploadUrl.append("&").append("quid").append("=").append(StringUtils.defaultIfEmpty(config.getQuid(), ""));
        }
        uploadUrl.append("&").append("sign").append("=").append(sign);

        String url = uploadUrl.toString();
        Logger.debug("PushMsgRegisterDeviceToken", "https url: ", url);
        return url;
    }

    private static void scheduleRetry(final Context context, final String url) {

        // 5分钟后再次上传
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requester.send(context, url, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A retry that fails, returns another code or has an unreadable body is
                        // only logged, so each scheduling gives a single resend.
                        Logger.error("PushMsgRegisterDeviceToken", "onErrorResponse when register device token again");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.debug("PushMsgRegisterDeviceToken", "uploadDeviceToken onResponse");

                        int code = response.code();
                        String s = response.body().string();

                        Logger.debug("PushMsgRegisterDeviceToken", "onResponse code = " + code);
                        Logger.debug("PushMsgRegisterDeviceToken", "onResponse body = " + s);

                        try {
                            JSONObject jobj = new JSONObject(s);
                            if (jobj != null) {
                                if (jobj.has("code")) {
                                    String codeMsg = jobj.optString("code");
                                    if (codeMsg.equals("A00000")) {
                                        Logger.debug("PushMsgRegisterDeviceToken", "register device token again success!");

                                        // Same success handling as the first attempt in
                                        // uploadDeviceToken.
                                        if (tokenUploaded) {
                                            PushPreferences.putLong(context, "lastUploadTokenDate", System.currentTimeMillis() / 1000);
                                        } else if (!forceUpload) {
                                            tokenUploaded = true;
                                        }
                                    } else {
                                        Logger.error("PushMsgRegisterDeviceToken", "register device token again return ", codeMsg);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 5 * 60 * 1000);
    }

    public static void uploadDeviceToken(final Context context, String uidPreferencesKey, String xgToken, boolean forceUpload) {
        // Both the token and the preference key are required; a null or empty one makes the call
        // do nothing.
        if (xgToken == null || xgToken.isEmpty() || uidPreferencesKey == null || uidPreferencesKey.isEmpty()) return;

        String currentUpdateToken;
        String url;
        DeviceTokenUploader.forceUpload = forceUpload;
        synchronized (lock) {
            if (!forceUpload) {
                // 先判断token是否改变
                if (uidPreferencesKey.equals("key_iqiyi_push_uuid")) {
                    currentUpdateToken = PushPreferences.getString(context, uidPreferencesKey, "");
                } else {
                    currentUpdateToken = PushPreferences.getString(context, uidPreferencesKey, "");
                }
                long currentDate = System.currentTimeMillis() / 1000;
                // The stored token is read under the caller's key, but the upload time is one
                // preference shared by every key, so a recent upload under one key also counts for
                // the others.
                long lastUploadTokenDate = PushPreferences.getLong(context, "lastUploadTokenDate", 0);

                // 如果 token 未变化且上传时间未超过3天，则不再提交token
                if (currentUpdateToken.equals(xgToken) && currentDate - lastUploadTokenDate < 3 * 24 * 3600) {
                    Logger.debug("PushMsgRegisterDeviceToken", "token not changed or just uploaded!");
                    return;
                }
                // Stored before the upload succeeds; the upload time is cleared so the next call
                // uploads again until an upload succeeds.
                PushPreferences.putLong(context, "lastUploadTokenDate", 0);
                PushPreferences.putString(context, uidPreferencesKey, xgToken);
            } else {
                // A forced upload skips the comparison and leaves the stored token as it is; it
                // only clears the upload time and tokenUploaded.
                PushPreferences.putLong(context, "lastUploadTokenDate", 0);
                tokenUploaded = false;
            }

            if (xgToken == null || xgToken.isEmpty()) {
                Logger.debug("PushMsgRegisterDeviceToken", "token is null or empty! ");
                return;
            }

            // Built inside the lock so tokenUploaded is written without another call in between;
            // the request itself is sent after the lock is released.
            url = buildUploadUrl(context, xgToken);
        }
        // The callbacks capture url, so any retry resends the exact query and sign built here.
        requester.send(context, url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("PushMsgRegisterDeviceToken", "onErrorResponse when register device token");
                // 加入失败重试，5分钟后处理
                scheduleRetry(context, url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The whole body is read as a string and parsed as JSON; a body that isn't a JSON
                // object throws and ends in the retry below.
                String s = response.body().string();

                Logger.debug("PushMsgRegisterDeviceToken", "onResponse code = " + code);
                Logger.debug("PushMsgRegisterDeviceToken", "onResponse body = " + s);

                try {
                    JSONObject jobj = new JSONObject(s);
                    String codeMsg = jobj.optString("code");

                    // Only a code field equal to A00000 counts as success; a missing field gives
                    // an empty string and is handled as a failure.
                    if (codeMsg.equals("A00000")) {
                        Logger.debug("PushMsgRegisterDeviceToken", "register device token success!");

                        // buildUploadUrl sets tokenUploaded before every send, so success here
                        // records the current time in seconds, which the three-day check reads.
                        if (tokenUploaded) {
                            PushPreferences.putLong(context, "lastUploadTokenDate", System.currentTimeMillis() / 1000);
                        } else if (!DeviceTokenUploader.forceUpload) {
                            tokenUploaded = true;
                        }
                    } else {
                        Logger.error("PushMsgRegisterDeviceToken", "register device token return ", code);
                        // 加入失败重试，5分钟后处理
                        scheduleRetry(context, url);
                    }
                }
                catch (Exception e) {
                    // 加入失败重试，5分钟后处理
                    scheduleRetry(context, url);
                }
            }
        });
    }

    public static String signParams(Map<String, String> params, String securety) {
        // sign参数排序
        SortedMap<String, String> sortedMap = new TreeMap<>(params);
        sortedMap.remove("sign");
        StringBuilder buffer = new StringBuilder();
        for (String key : sortedMap.keySet()) {
            String value = sortedMap.get(key);
            // Each pair becomes key=value| and the secret follows the last bar; for example {b=2,
            // a=1} with secret S gives a=1|b=2|S, which is passed to PlayerCore.sign.
            buffer.append(key).append("=").append(StringUtils.defaultIfEmpty(value, "")).append("|");
        }
        // 日志中不输出密钥
        Logger.debug("PushMsgRegisterDeviceToken", "input " + buffer.toString());
        //加上密钥
        buffer.append(securety);
        String input = buffer.toString();

        String sign = PlayerCore.sign(input);
        Logger.debug("PushMsgRegisterDeviceToken", "sign is " + sign);
        return sign;
    }

}
