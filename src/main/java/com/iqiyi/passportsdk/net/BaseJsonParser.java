/*
 * Base for JSON response parsers: parse forwards to parseResponse, which returns null unless a
 * subclass overrides it. The protected scalar helpers each read one field without throwing. They
 * return the given default when the object is null, the key is empty or absent, or the read fails.
 * The object and array helpers return null instead. Every caught exception is printed with its
 * stack trace.
 */
package com.iqiyi.passportsdk.net;

import com.iqiyi.passportsdk.api.request.JsonResponseParser;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonParser<T> implements JsonResponseParser<T> {

    /** The account and third-party parsers implement parseResponse; parse hands on to it. */
    @Override
    public T parse(JSONObject json) {
        return parseResponse(json);
    }

    /**
     * A subclass that doesn't override this makes parse return null for every response.
     */
    public T parseResponse(JSONObject json) {
        return null;
    }

    protected long optLong(JSONObject object, String key, long defaultValue) {
        if (object == null || PassportUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            if (object.has(key)) {
                // A present value that can't be read as a number yields defaultValue from optLong.
                defaultValue = object.optLong(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected int optInt(JSONObject object, String key) {
        // A missing or unreadable int comes back as 0.
        return optIntWithDefault(object, key, 0);
    }

    protected int optIntWithDefault(JSONObject object, String key, int defaultVal) {
        if (object == null || PassportUtils.isEmpty(key)) {
            return defaultVal;
        }
        try {
            if (object.has(key)) {
                defaultVal = object.optInt(key, defaultVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    protected String optString(JSONObject object, String key) {
        // Defaults to an empty string, so callers get "" rather than null for a missing key.
        return optStringWithDefault(object, key, "");
    }

    protected String optStringWithDefault(JSONObject object, String key, String defaultVal) {
        if (object == null || PassportUtils.isEmpty(key)) {
            return defaultVal;
        }
        try {
            if (object.has(key)) {
                defaultVal = object.optString(key, defaultVal);
                // Only a value that was actually read passes through normalizeString; a default
                // returned for a missing key does not.
                defaultVal = PassportUtils.normalizeString(defaultVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    protected JSONObject optJSONObject(JSONObject fromObj, String key) {
        JSONObject result = null;
        try {
            // Unlike the scalar helpers there is no null check: a null fromObj throws inside the
            // try, and null is returned after the stack trace.
            result = fromObj.optJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONObject optJSONObjectAt(JSONArray fromArray, int index) {
        JSONObject result = null;
        try {
            result = fromArray.optJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONArray optJSONArray(JSONObject fromObj, String key) {
        JSONArray result = null;
        try {
            result = fromObj.optJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected boolean optBoolean(JSONObject object, String key, boolean defaultVal) {
        if (object == null || PassportUtils.isEmpty(key)) {
            return defaultVal;
        }
        try {
            if (object.has(key)) {
                defaultVal = object.optBoolean(key, defaultVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }
}
