/*
 * Uploads push settings through an ApiClient bound to the usermeta endpoint and reads the reply
 * back as PushSettings. Configuration is read once, when the single instance is first built.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import org.json.JSONObject;

import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushSettings;

public class UserMetaServiceImpl implements UserMetaService {
    private final ApiClient client;
    /**
     * Holds the configured service name rather than a per-call user id; it is captured once at
     * construction.
     */
    private final String userId;

    public UserMetaServiceImpl() {
        LoginConfig loginConfig = ImSdk.getInstance().getConfig();
        String clientVersion = loginConfig.getClientVersion();
        this.userId = loginConfig.getServiceName();
        client = new ApiClient("https://@host()/api/public/usermeta/@path(domain)/", "im-service.example", clientVersion);
    }

    public static UserMetaService getInstance() {
        return UserMetaServiceHolder.INSTANCE;
    }

    @Override
    public ApiResponse<PushSettings> updateMeta(String token, String userId, PushSettings pushSettings) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        // The userId parameter shadows the field. The parameter names the URL path part, while
        // this.userId, the service name, goes into the settings JSON body. Malformed reply text
        // parses as an empty object.
        return ApiResponse.fromJsonWithParser(client.requestWithBody(userId, bundle, pushSettings.toJson(this.userId)), new ResponseParser() {
            @Override
            public Object parse(String json) {
                return parsePushSettings(json);
            }

            public PushSettings parsePushSettings(String json) {
                JSONObject jsonObject = ApiClient.parseJson(json);
                PushSettings result = PushSettings.fromJson(jsonObject);
                return result;
            }
        });
    }

    private static class UserMetaServiceHolder {
        private static final UserMetaService INSTANCE = new UserMetaServiceImpl();
    }
}
