/*
 * Plugin message whose only content is the actionId, which defaults to 50. toJson yields an object
 * holding just actionId. parseData returns this even for invalid JSON, leaving actionId unchanged.
 */
package org.velreren.android.corejar.plugin.system;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.plugin.common.PluginBaseData;

public class SystemData extends PluginBaseData {

	public SystemData() {
		super(50);
	}

	@Override
	public PluginBaseData parseData(String jsonData) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			super.parseData(jsonObject);
		}
		return this;
	}

	@Override
	public String toJson() {
		JSONObject jsonObject = new JSONObject();

		return super.toJson(jsonObject);
	}

}
