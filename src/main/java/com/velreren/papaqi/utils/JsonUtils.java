/*
 * Reads typed values from org.json objects without throwing. Each scalar getter returns its
 * default (0 or "" in the short overloads) when the object is null, the key is empty, the key is
 * absent or the read throws. Otherwise it returns the value that org.json's opt* methods coerce.
 * The object, array and element getters return null on any failure, including a null container,
 * because the exception is caught.
 */
package com.velreren.papaqi.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	 public static int getInt(JSONObject jSONObject, String key) {
		return getInt(jSONObject, key, 0);
	}

	 public static int getInt(JSONObject jSONObject, String key, int defaultValue) {
		// Emptiness here is whatever StringUtils.isEmpty decides.
		if(jSONObject == null || StringUtils.isEmpty(key))
			return defaultValue;

		try {
			// The has() check returns the default for absent keys. A present but unconvertible
			// value still falls back to defaultValue through optInt, while a numeric string such
			// as "12" yields 12.
			if(jSONObject.has(key))
				defaultValue = jSONObject.optInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return defaultValue;
	}

	 public static double getDouble(JSONObject jSONObject, String key) {
		return getDouble(jSONObject, key, 0);
	}

	 public static double getDouble(JSONObject jSONObject, String key, double defaultValue) {
		if(jSONObject == null || StringUtils.isEmpty(key))
			return defaultValue;

		try {
			if(jSONObject.has(key))
				defaultValue = jSONObject.optDouble(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return defaultValue;
	}


	 public static String getString(JSONObject jSONObject, String key) {
		return getString(jSONObject, key, "");
	}

	 public static String getString(JSONObject jSONObject, String key, String defaultValue) {
		if(jSONObject == null || StringUtils.isEmpty(key))
			return defaultValue;

		try {
			if(jSONObject.has(key)) {
				defaultValue = jSONObject.optString(key, defaultValue);
				// Only a value read from the object is sanitized; a returned default is passed
				// back untouched.
				defaultValue = StringUtils.sanitize(defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return defaultValue;
	}


	 public static long getLong(JSONObject jSONObject, String key) {
		return getLong(jSONObject, key, 0);
	}

	 public static long getLong(JSONObject jSONObject, String key, long defaultValue) {
		if(jSONObject == null || StringUtils.isEmpty(key))
			return defaultValue;

		try {
			if(jSONObject.has(key)) {
				defaultValue = jSONObject.optLong(key, defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return defaultValue;
	}


	 /**
	  * Unlike the other scalar getters, this one has no overload without a default.
	  */
	 public static boolean getBoolean(JSONObject jSONObject, String key, boolean defaultValue) {
		if(jSONObject == null || StringUtils.isEmpty(key))
			return defaultValue;

		try {
			if(jSONObject.has(key)) {
				defaultValue = jSONObject.optBoolean(key, defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return defaultValue;
	}

	 public static JSONObject getJSONObject(JSONObject jSONObject, String key) {
		JSONObject jsonObject = null;
		try {
			try {
				// optJSONObject gives null when the key is absent or its value is not an object; a
				// null jSONObject throws NullPointerException, which is caught, and null is
				// returned.
				jsonObject = jSONObject.optJSONObject(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
		return jsonObject;
	}

	 public static JSONObject getJSONObject(JSONArray jSONArray, int index) {
		JSONObject jsonObject = null;
		try {
			try {
				// A null array or an out-of-range index yields null, as does a non-object element.
				jsonObject = jSONArray.optJSONObject(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
		return jsonObject;
	}


	 public static JSONArray getJSONArray(JSONObject jSONObject, String key) {
		JSONArray jsonArray = null;
		try {
			try {
				// A null result means the key is absent, its value is not an array, or jSONObject
				// is null.
				jsonArray = jSONObject.optJSONArray(key);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} finally {	
		}
		return jsonArray;
	}

	 public static Object getObject(JSONArray jSONArray, int index) {
		Object object = null;
		try {
			// Uses get rather than opt, so an out-of-range index throws; the exception is caught
			// and printed, and null is returned.
			object = jSONArray.get(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
}
