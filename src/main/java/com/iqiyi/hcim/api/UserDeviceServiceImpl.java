/*
 * Registers and deletes user devices through an ApiClient bound to the userdevice endpoint. The
 * client version and service name are captured when the single instance is built on the first
 * getInstance call, so later configuration changes do not reach it.
 */
package com.iqiyi.hcim.api;

import android.os.Bundle;

import org.json.JSONObject;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushInfo;

public class UserDeviceServiceImpl implements UserDeviceService {
    private final ApiClient client;

    public UserDeviceServiceImpl() {
        String clientVersion = ImSdk.getInstance().getConfig().getClientVersion();
        client = new ApiClient("https://@host()/api/public/userdevice/@path(domain)/", "im-service.example", clientVersion);
    }

    public static UserDeviceService getInstance() {
        return UserDeviceServiceHolder.INSTANCE;
    }

    @Override
    public ApiResponse updateDevice(String token, String userId, PushInfo pushInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        // The userId becomes the last path part, the PushInfo JSON is the body and the token is a
        // form parameter. The reply data is read back as a PushInfo, built from an empty object if
        // the text is not valid JSON.
        return ApiResponse.fromJsonWithParser(client.requestWithBody(userId, bundle, pushInfo.toJson()), new ResponseParser() {
            @Override
            public Object parse(String json) {
                return parsePushInfo(json);
            }

            public PushInfo parsePushInfo(String json) {
                JSONObject jsonObject = ApiClient.parseJson(json);
                PushInfo result = PushInfo.fromJson(jsonObject);
                return result;
            }
        });
    }

    @Override
    public ApiResponse deleteDevice(String token, String uuid, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        // For example, uuid "u1" and userId "42" give the action u1/42/delete, sent as a form post
        // with no body.
        String path = String.format("%s/%s/delete", uuid, userId);
        return ApiResponse.fromJsonWithParser(client.request(path, bundle), new ResponseParser() {
            @Override
            public Object parse(String json) {
                return parsePushInfo(json);
            }

            public PushInfo parsePushInfo(String json) {
                JSONObject jsonObject = ApiClient.parseJson(json);
                PushInfo result = PushInfo.fromJson(jsonObject);
                return result;
            }
        });
    }

    private static class UserDeviceServiceHolder {
        private static final UserDeviceService INSTANCE = new UserDeviceServiceImpl();
    }
}
