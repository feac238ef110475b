/*
 * Implements HttpApi by building a form Bundle for each call and posting it to a path under the
 * API host chosen by DomainManager. postRequest joins that path to buildBaseUrl and returns the
 * reply as JSON. ApiResponse then wraps the reply, with a per-call parser turning the data field
 * into a typed value. The single instance is created lazily when getInstance first loads the
 * holder class.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.log.DomainManager;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.http.HttpClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiImpl implements HttpApi {

    /**
     * The JVM initialises this holder once, on the first getInstance call, so creating the
     * instance needs no locking.
     */
    private static final class SingletonHolder {
        private static final HttpApi instance = new HttpApiImpl();
    }

    public static HttpApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 撤回消息请求
     */
    @Override
    public ApiResponse<Long> revokeMessage(String messageFromUserId, String messageToUserId,
                                           String messageChatType, String messageId, String revokeContent,
                                           String accessToken, String accessTokenType, String version,
                                           String privacy, String domain) {
        // privacy is sent only when non-empty; every other argument is always put, even when it is
        // null.
        Bundle args = new Bundle();
        args.putString("from", messageFromUserId);
        args.putString("to", messageToUserId);
        args.putString("chattype", messageChatType);
        args.putString("msgid", messageId);
        args.putString("content", revokeContent);
        args.putString("atoken", accessToken);
        args.putString("atype", accessTokenType);
        args.putString("ver", version);
        args.putString("domain", domain);
        if (!TextUtils.isEmpty(privacy)) {
            args.putString("privacy", privacy);
        }
        // Sets "0" as this reply's success marker. A missing or unparsable storeId becomes -1.
        return ApiResponse.fromJsonWithParser(postRequest("revoke.action", args), new ResponseParser() {
            @Override
            public Object parse(String res) {
                return parseStoreId(res);
            }

            Long parseStoreId(String json) {
                long id = -1;
                try {
                    id = new JSONObject(json).optLong("storeId", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return id;
            }
        }).setSuccessMarker("0");
    }

    /**
     * 获取在线设备的请求
     */
    @Override
    public ApiResponse<List<DeviceInfo>> getOnlineDevices(String accessToken, String currentUserId,
                                                           int accessTokenType, String version, String domain) {
        Bundle args = new Bundle();
        args.putString("uid", currentUserId);
        args.putString("atoken", accessToken);
        args.putString("atype", String.valueOf(accessTokenType));
        args.putString("ver", version);
        args.putString("domain", domain);

        return ApiResponse.fromJsonWithParser(postRequest("device/onlinelist", args), new ResponseParser() {
            @Override
            public Object parse(String data) {
                return parseDevices(data);
            }

            // Returns null, not an empty list, when data is not a JSON array.
            List<DeviceInfo> parseDevices(String json) {
                List<DeviceInfo> deviceInfos = null;
                try {
                    deviceInfos = DeviceInfo.fillList(new JSONArray(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return deviceInfos;
            }
        });
    }

    /**
     * 踢出目标设备请求
     */
    @Override
    public ApiResponse kickoffDevice(String accessToken, String currentUserId, int accessTokenType,
                                     String version, String domain, String deviceId, String kickOffDeviceId) {
        Bundle args = new Bundle();
        args.putString("uid", currentUserId);
        args.putString("atoken", accessToken);
        args.putString("atype", String.valueOf(accessTokenType));
        args.putString("ver", version);
        args.putString("domain", domain);
        args.putString("deviceId", deviceId);
        args.putString("kickoffDeviceId", kickOffDeviceId);

        // Passes no parser, so no data field is turned into a typed value.
        return ApiResponse.fromJson(postRequest("device/kickoff", args));
    }

    private JSONObject postRequest(String path, Bundle params) {
        return HttpClient.performPostRequest(buildBaseUrl() + path, params);
    }

    private String buildBaseUrl() {
        String business = ImSdk.INSTANCE.getConfig().getBusiness().toLowerCase();
        String host = DomainManager.getInstance().getApi();
        String protocol = NetworkUtils.isIpAddress(host) ? "http" : "https";
        String url = "https://@path(host)/apis/msg/";
        return url.replace("https", protocol)
                .replace("@path(business)", business)
                .replace("@path(host)", host);
    }
}
