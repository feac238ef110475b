/*
 * Base for plugin messages that travel as JSON and carry an integer actionId. Subclasses fill
 * their own JSONObject and pass it to toJson(JSONObject), which adds the actionId before
 * serialising, and they call parseData(JSONObject) to restore it.
 */
package org.velreren.android.corejar.plugin.common;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginBaseData {
	protected int actionId;

	protected PluginBaseData(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}

	/**
	 * Reads actionId from raw JSON without touching this object's field. It returns -1 when the
	 * key is absent, the text is malformed or the value cannot be read as an int.
	 */
	public int getActionId(String data) {
		int result = -1;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			if (jsonObject.has("actionId")) {
				result = jsonObject.getInt("actionId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 把对象转换到json数据
	 * 
	 * @param jsonObject
	 *            具体的子类开始准备的jsonObject
	 */
	protected String toJson(JSONObject jsonObject) {
		try {
			// put replaces any "actionId" a subclass already stored, so the field's value always
			// wins.
			jsonObject.put("actionId", actionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public abstract String toJson();

	/**
	 * 解析Json数据
	 */
	public abstract PluginBaseData parseData(String jsonData);

	/**
	 * 解析数据<br/>
	 * 父类还有需要解析的字段需要先调用该父类方法
	 * 
	 * @param jsonObject
	 */
	protected void parseData(JSONObject jsonObject) {
		// If the key is missing or unreadable, the current actionId is kept.
		if (jsonObject.has("actionId")) {
			try {
				actionId = jsonObject.getInt("actionId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
