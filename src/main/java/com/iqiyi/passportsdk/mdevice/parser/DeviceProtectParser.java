/*
 * Turns a device-protection JSON reply into an OnlineDeviceInfo, or null. parse is the
 * BaseJsonParser entry point and hands off to parseDeviceProtect. That method reads the top-level
 * code and the data object, copies the protection settings, then builds one Device for each
 * readable entry of device_list.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 设备保护相关接口
 */
public class DeviceProtectParser extends BaseJsonParser{

	@Override
	public Object parse(JSONObject json) {
		return parseDeviceProtect(json);
	}

	public OnlineDeviceInfo parseDeviceProtect(JSONObject json){
		String code = optString(json, "code");
		JSONObject data = optJSONObject(json, "data");

		// A result is built only when code equals A00000 and data is an object. Any other code, or
		// a missing data object, returns null, so callers must null-check.
		if ("A00000".equals(code) && data != null) {

			OnlineDeviceInfo onlineDeviceInfo = new OnlineDeviceInfo();

			onlineDeviceInfo.openProtect = optBoolean(data, "open_protect",false);
			onlineDeviceInfo.maxSafeNum = optInt(data, "max_safe_num");
			// The trusted-device limit, which the device lists read as maxCount.
			onlineDeviceInfo.maxCount = onlineDeviceInfo.maxSafeNum;
			onlineDeviceInfo.maxNum = optInt(data, "max_num");
			onlineDeviceInfo.alertMsg = optString(data, "alert_msg");

			JSONArray devices = optJSONArray(data, "device_list");

			// The list is always created, so a success reply without device_list gives an empty
			// list rather than null.
			onlineDeviceInfo.deviceList = new ArrayList<OnlineDeviceInfo.Device>();
			if (devices != null) {
				for (int i = 0; i < devices.length(); i++) {
					JSONObject deviceJSON = null;
					// An entry that is not an object makes getJSONObject throw. The exception is
					// logged and the entry skipped, so the list can be shorter than the array.
					try {
						deviceJSON = devices.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (deviceJSON != null) {
						OnlineDeviceInfo.Device d = new OnlineDeviceInfo.Device();
						d.deviceId = optString(deviceJSON, "deviceId");
						d.agentType = optString(deviceJSON, "agenttype");
						d.deviceName = optString(deviceJSON, "deviceName");
						d.deviceType = optString(deviceJSON, "deviceType");
						d.location = optString(deviceJSON, "location");
						d.platform = optString(deviceJSON, "platform");
						d.isSafe = optString(deviceJSON, "isSafe");
						d.isMaster = optString(deviceJSON, "isMaster");
						d.picType = optString(deviceJSON, "picType");
						// Unlike OnlineDeviceParser, this reads addTime and timestamp as ints and
						// leaves isCurrent unset.
						d.addTime = optInt(deviceJSON, "addTime");
						// The device lists (OnlineOrTrustDeveiceAdapter) read these too.
						d.platformType = optString(deviceJSON, "platformType");
						d.platformName = optString(deviceJSON, "platformName");
						d.deviceModel = optString(deviceJSON, "deviceModel");
						d.extraInfo = optString(deviceJSON, "extraInfo");
						d.timestamp = optInt(deviceJSON, "timestamp");
						onlineDeviceInfo.deviceList.add(d);
					}
				}
			}
			return onlineDeviceInfo;
		}
		return null;
	}

}
