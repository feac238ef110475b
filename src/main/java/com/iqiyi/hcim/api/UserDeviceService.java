/*
 * Declares the calls that register or update a device's push information and that delete a device.
 */
package com.iqiyi.hcim.api;

import com.iqiyi.hcim.entity.ApiResponse;
import com.iqiyi.hcim.entity.PushInfo;

public interface UserDeviceService {
    ApiResponse updateDevice(String token, String userId, PushInfo pushInfo);

    ApiResponse deleteDevice(String token, String uuid, String userId);
}
