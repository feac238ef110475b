/*
 * Converts between org.json trees (JSONObject and JSONArray) and React Native bridge maps and
 * arrays, in both directions. Each converter walks one level and dispatches on the element's
 * runtime type or bridge type. For nested objects and arrays it recurses into the matching sibling
 * converter, so the four methods together copy a whole tree. A null root yields null from every
 * converter, and JSONException from org.json calls propagates to the caller.
 */
package com.velreren.qyreact.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ReactJsonUtil {

    //JSONObject To WritableMap
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        // Null input yields null rather than an empty map.
        if (jsonObject == null) {
            return null;
        }

        WritableMap map = new WritableNativeMap();
        // Keys are visited in the JSONObject's iteration order, and each key is written once
        // because JSONObject keys are unique.
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // JSONObject.NULL is stored as null and other numbers, such as Long or BigDecimal, as
            // doubles; any remaining value falls through to the last branch and is stored as its
            // toString() text.
            Object value = jsonObject.get(key);
            // The order of checks matters: Integer is tested before the catch-all Number branch,
            // so 7 keeps putInt, while a Long 7 reaches the Number branch and becomes 7.0.
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }

        return map;
    }

    //JSONArray To WritableArray
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        // Starting as null makes a null jsonArray return null, while an empty JSONArray yields an
        // empty WritableNativeArray.
        WritableArray array =null;
        if(jsonArray!=null){
            array = new WritableNativeArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements use the same type dispatch as convertJsonToMap, including the
                // toString() fallback. They are pushed in index order, so positions are preserved,
                // and JSONObject.NULL becomes pushNull.
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    array.pushMap(convertJsonToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    array.pushArray(convertJsonToArray((JSONArray) value));
                } else if (value instanceof Boolean) {
                    array.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    array.pushInt((Integer) value);
                } else if (value instanceof Double) {
                    array.pushDouble((Double) value);
                } else if (value instanceof String) {
                    array.pushString((String) value);
                } else if (value == JSONObject.NULL) {
                    array.pushNull();
                } else if (value instanceof Number) {
                    array.pushDouble(((Number) value).doubleValue());
                } else {
                    array.pushString(value.toString());
                }
            }
        }

        return array;
    }

    //ReadableMap To JSONObject
    public static JSONObject convertMapToJson(ReadableMap map) throws JSONException {
        if (map == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // A bridge type not covered by these cases adds no key to the result.
            switch (map.getType(key)) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // The value is written through getInt first, and it is read as a double only
                    // if that call throws a RuntimeException.
                    try {
                        jsonObject.put(key, map.getInt(key));
                    } catch (RuntimeException e) {
                        double tempValue = map.getDouble(key);
                        // Doubles above Integer.MAX_VALUE are truncated to a whole BigInteger,
                        // e.g. 5000000000.7 becomes 5000000000. Anything else, including large
                        // negatives, is written as a double such as 2.5.
                        if (tempValue > Integer.MAX_VALUE) {
                            BigDecimal bigDecimal = new BigDecimal(tempValue);
                            BigInteger bigInteger = bigDecimal.toBigInteger();
                            jsonObject.put(key, bigInteger);
                        } else {
                            jsonObject.put(key, tempValue);
                        }
                    }
                    break;
                case String:
                    jsonObject.put(key, map.getString(key));
                    break;
                case Map:
                    // Nested maps and arrays recurse, so the JSON tree mirrors the depth of the
                    // bridge tree.
                    jsonObject.put(key, convertMapToJson(map.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, convertArrayToJson(map.getArray(key)));
                    break;
            }
        }

        return jsonObject;
    }

    public static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        if (readableArray == null) return null;
        JSONArray array = new JSONArray();
        // Null elements are stored as JSONObject.NULL, so indices are kept. Every number is
        // written as a double, so 5 becomes 5.0,
        // unlike the map converter, which keeps ints.
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }
}
