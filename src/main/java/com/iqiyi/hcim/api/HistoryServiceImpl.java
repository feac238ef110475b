/*
 * Calls the history API to mark sessions as viewed and to fetch offline and revoked messages. Each
 * public method checks its arguments first. If they fail, it returns an ApiResponse carrying only
 * an error message and makes no network call. Otherwise it fills a Bundle with the auth token,
 * under the parameter name chosen by the configured auth type, sends it through post, and hands
 * the returned JSON to ApiResponse.fromJsonWithParser. The URL is rebuilt on every call from the
 * configured business name and the history host.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.iqiyi.hcim.connector.ConnectionManager.QimAuthType;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.hcim.log.DomainManager;
import com.iqiyi.hcim.type.AppType;
import com.iqiyi.hcim.utils.http.HttpClient;
import com.iqiyi.hcim.utils.Logger;

public class HistoryServiceImpl implements HistoryService {
    /**
     * The holder class is initialized on the first call, so the single instance is created lazily
     * and, under JVM class initialization rules, exactly once.
     */
    public static HistoryService getInstance() {
        return HistoryServiceHolder.INSTANCE;
    }

    @Override
    public ApiResponse setGroupViewed(String atoken, Map<Long, Long> storeids) {
        ApiResponse ret;
        if (TextUtils.isEmpty(atoken)) {
            ret = new ApiResponse().setMsg("authToken为空！");
        } else if (storeids == null || storeids.isEmpty()) {
            ret = new ApiResponse().setMsg("storeids为空！");
        } else {
            // Builds an object keyed by the session id as a string, so {12=34, 7=9} becomes
            // {"12":34,"7":9}. Null keys are skipped, and under org.json's put a null value leaves
            // that key out.
            JSONObject storeIdsArray = new JSONObject();
            try {
                for (Long sessionId : storeids.keySet()) {
                    if (sessionId != null) {
                        storeIdsArray.put(sessionId.toString(), storeids.get(sessionId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString(getAuthParamName(), atoken);
            bundle.putString("storeids", storeIdsArray.toString());
            // Passes no parser, unlike the two fetch methods below.
            ret = ApiResponse.fromJsonWithParser(post("setGroupViewed", bundle), null);
        }

        return ret;
    }

    /**
     * Same steps as setGroupViewed, differing only in the action name sent.
     */
    @Override
    public ApiResponse setPrivateViewed(final String authToken, Map<Long, Long> storeids) {

        ApiResponse ret;
        if (TextUtils.isEmpty(authToken)) {
            ret = new ApiResponse().setMsg("authToken为空！");
        } else if (storeids == null || storeids.isEmpty()) {
            ret = new ApiResponse().setMsg("storeids为空！");
        } else {
            JSONObject storeIdsArray = new JSONObject();
            try {
                for (Long sessionId : storeids.keySet()) {
                    if (sessionId != null) {
                        storeIdsArray.put(sessionId.toString(), storeids.get(sessionId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString(getAuthParamName(), authToken);
            bundle.putString("storeids", storeIdsArray.toString());
            ret = ApiResponse.fromJsonWithParser(post("setPrivateViewed", bundle), null);
        }

        return ret;
    }

    @Override
    public ApiResponse<SyncPacket> getOfflineMessage(String authToken, String timestamp, AppType business) {
        ApiResponse ret;
        if (TextUtils.isEmpty(authToken)) {
            ret = new ApiResponse().setMsg("authToken为空！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(getAuthParamName(), authToken);
            // The start time is sent as dateTag only when it is non-empty; otherwise the request
            // carries no start time.
            if (!TextUtils.isEmpty(timestamp)) {
                bundle.putString("dateTag", timestamp);
            }
            // Business is optional; when given, its toString form is sent.
            if (business != null) {
                bundle.putString("business", business.toString());
            }
            bundle.putString("protocol", "qim");

            // The parser turns the data text into a SyncPacket; on malformed JSON or a fromJson
            // failure it logs and returns null instead of throwing.
            ret = ApiResponse.fromJsonWithParser(post("getOfflineMessage", bundle), new ResponseParser() {
                @Override
                public Object parse(String json) {
                    return parseSyncPacket(json);
                }

                public SyncPacket parseSyncPacket(String json) {
                    SyncPacket result = null;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        result = SyncPacket.fromJson(jsonObject);
                    } catch (Exception e) {
                        Logger.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
                    }
                    return result;
                }
            });
        }

        return ret;
    }

    @Override
    public ApiResponse<SyncPacket> getRevokeMessage(String authToken, String timestamp) {
        ApiResponse ret;
        if (TextUtils.isEmpty(authToken)) {
            ret = new ApiResponse().setMsg("authToken为空！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(getAuthParamName(), authToken);
            // Unlike getOfflineMessage, the start time goes under the name timestamp, and no
            // business parameter is sent.
            if (!TextUtils.isEmpty(timestamp)) {
                bundle.putString("timestamp", String.valueOf(timestamp));
            }
            bundle.putString("protocol", "qim");

            ret = ApiResponse.fromJsonWithParser(post("getRevokeMessage", bundle), new ResponseParser() {
                @Override
                public Object parse(String json) {
                    return parseSyncPacket(json);
                }

                public SyncPacket parseSyncPacket(String json) {
                    SyncPacket result = null;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        result = SyncPacket.fromJson(jsonObject);
                    } catch (Exception e) {
                        Logger.e("HistoryServiceImple getOfflineMessage, parse error: " + e.getMessage());
                    }
                    return result;
                }
            });
        }

        return ret;
    }

    /**
     * Maps the configured auth type to the request parameter that carries the token: null or
     * ATOKEN gives atoken, PASSPORT gives authcookie, and OPEN_APP gives token.
     */
    private String getAuthParamName() {
        QimAuthType authType = ImSdk.INSTANCE.getConfig().getAuthType();
        String key = "";
        if (authType == null)
            return "atoken";
        switch (authType) {
            case ATOKEN:
                key = "atoken";
                break;
            case PASSPORT:
                key = "authcookie";
                break;
            case OPEN_APP:
                key = "token";
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Adds the configured client version, then posts the form to the base URL plus the action.
     * This path does not use ApiClient, so neither the hcim.api.host property nor the http switch
     * for IP hosts applies here.
     */
    protected JSONObject post(String action, Bundle paramBody) {
        paramBody.putString("version", ImSdk.getInstance().getConfig().getClientVersion());
        String url = getBaseUrl() + action;
        return HttpClient.performPostRequest(url, paramBody);
    }

    private String getBaseUrl() {
        final String BASE_API_URL = "https://@path(host)/apis/@path(domain)/";

        return BASE_API_URL.replace("@path(domain)", ImSdk.INSTANCE.getConfig().getBusiness().toLowerCase()).
                replace("@path(host)", DomainManager.getInstance().getHistory());
    }

    /**
     * 内部私有类
     */
    private static class HistoryServiceHolder {

        private static final HistoryService INSTANCE = new HistoryServiceImpl();
    }
}
