/*
 * Turns a device-info JSON reply into an MdeviceInfo. It returns null when code is not A00000 or
 * data is missing, and parse simply hands off to parseMdeviceInfo.
 */
package com.iqiyi.passportsdk.mdevice.parser;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;

import org.json.JSONObject;

/**
 * 设备信息查询接口
 */

public class MdeviceInfoParser extends BaseJsonParser{

	@Override
	public Object parse(JSONObject json) {
		return parseMdeviceInfo(json);
	}

	public MdeviceInfo parseMdeviceInfo(JSONObject json){
		String code = optString(json, "code");
		JSONObject data = optJSONObject(json, "data");

		if ("A00000".equals(code) && data != null) {

			MdeviceInfo mdeviceInfo = new MdeviceInfo();
			// The two states default to 0 and has_phone to false when absent, so a sparse data
			// object still gives fully set fields.
			mdeviceInfo.deviceStatus = optIntWithDefault(data, "device_state",0);
			mdeviceInfo.accountState = optIntWithDefault(data, "account_state",0);
			mdeviceInfo.hasPhone = optBoolean(data, "has_phone",false);
			mdeviceInfo.areaCode = optString(data, "area_code");

			JSONObject account_in_processJSON = optJSONObject(data,
					"account_in_process");

			// accountInProcess stays null when the nested object is absent. Otherwise ret defaults
			// to false and status to 0.
			if (null != account_in_processJSON) {
				MdeviceInfo.Account_in_process account_in_process = new MdeviceInfo.Account_in_process();
				account_in_process.ret = optBoolean(account_in_processJSON,
						"ret", false);
				account_in_process.status = optIntWithDefault(account_in_processJSON, "status",0);
				mdeviceInfo.accountInProcess = account_in_process;
			}
			return mdeviceInfo;
		}
		return null;
	}

}
