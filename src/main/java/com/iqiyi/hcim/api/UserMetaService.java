package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushSettings;

/**
 * Pushes a user's push settings to the server.
 */
public interface UserMetaService {
    ApiResponse<PushSettings> updateMeta(String token, String userId, PushSettings pushSettings);
}
