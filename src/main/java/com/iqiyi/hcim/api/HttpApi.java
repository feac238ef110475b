/*
 * Declares the HTTP calls for revoking a message and for listing or kicking off a user's logged-in
 * devices.
 */
package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.DeviceInfo;

import java.util.List;

public interface HttpApi {

    /**
     * accessTokenType is a String here but an int in the two device calls.
     */
    ApiResponse<Long> revokeMessage(String messageFromUserId, String messageToUserId, String messageChatType,
                                    String messageId, String revokeContent, String accessToken, String accessTokenType,
                                    String version, String privacy, String domain);

    ApiResponse<List<DeviceInfo>> getOnlineDevices(String accessToken, String currentUserId, int accessTokenType,
                                                   String version, String domain);

    ApiResponse kickoffDevice(String accessToken, String currentUserId, int accessTokenType,
                              String version, String domain, String deviceId, String kickOffDeviceId);
}
