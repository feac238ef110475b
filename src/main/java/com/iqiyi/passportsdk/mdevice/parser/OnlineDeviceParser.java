/*
 * Turns an online-device JSON reply into an OnlineDeviceInfo that holds only a device list, and
 * parse hands off to parseOnlineDevices. Unlike the device-protection reply, data here is the
 * array itself, and no protection settings are filled in.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备信息接口
 *
 */
public class OnlineDeviceParser extends BaseJsonParser {

	@Override
	public Object parse(JSONObject json) {
		return parseOnlineDevices(json);
	}

	public OnlineDeviceInfo parseOnlineDevices(JSONObject json) {
		String code = optString(json, "code");
		JSONArray data = optJSONArray(json, "data");

		// The result is null when code is not A00000 or data is not an array. A success reply with
		// an empty array gives an empty list.
		if ("A00000".equals(code) && data != null) {
			OnlineDeviceInfo onlineDeviceInfo = new OnlineDeviceInfo();


			onlineDeviceInfo.deviceList = new ArrayList<OnlineDeviceInfo.Device>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject deviceJSON = null;
				// Entries that are not objects are logged and skipped, so list positions need not
				// match array indexes.
				try {
					deviceJSON = data.getJSONObject(i);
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
					// isCurrent is read as an int flag only in this parser. addTime and timestamp
					// stay unset.
					d.isCurrent = optInt(deviceJSON, "isCurrent");
					// The add-trusted-device list (AddTrustDeviceAdapter) reads these too.
					d.platformType = optString(deviceJSON, "platformType");
					d.platformName = optString(deviceJSON, "platformName");
					d.deviceModel = optString(deviceJSON, "deviceModel");
					d.extraInfo = optString(deviceJSON, "extraInfo");
					onlineDeviceInfo.deviceList.add(d);
				}
			}
			return onlineDeviceInfo;
		}
		return null;
	}

}
