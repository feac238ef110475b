/*
 * Converts data between JSON, Android intents and bundles, and React Native's readable maps and
 * arrays, and adds small helpers for the status bar color and the bundle location. The two
 * readable-to-JSON converters call each other for nested maps and arrays, and both use
 * doubleToString for numbers that are not whole ints. All methods are static and keep no state.
 */
package com.velreren.papaqi.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.qyreact.QYReactManager;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactBridgeUtils {
    /**
     * Turns each top-level key into an intent extra, testing for an object, then an array, then a
     * string. Nested objects become their JSON text, arrays become String arrays built with
     * optString, and anything else becomes its string form.
     */
    public static Intent jsonToIntent(JSONObject json) {
        Intent intent = new Intent();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject subJson = json.optJSONObject(key);
            JSONArray jsonArray = json.optJSONArray(key);
            String s = json.optString(key);
            if (subJson != null) {
                intent.putExtra(key, subJson.toString());
            } else if (jsonArray != null ) {
                if (jsonArray.length() <= 0) {
                    // An empty array still adds an extra, an empty String array, so the receiver
                    // still finds the key.
                    intent.putExtra(key, new String[] {});
                } else {
                    String[] strings = new String[jsonArray.length()];
                    for (int i=0; i<jsonArray.length(); i++) {
                        // Objects inside the array are stored as their JSON text, so [1,{"a":2}]
                        // gives {"1", "{\"a\":2}"}.
                        String ss = jsonArray.optString(i);
                        strings[i] = ss;
                    }
                    intent.putExtra(key, strings);
                }
            } else if (s != null) {
                // Numbers and booleans land here as text, so an int 3 arrives as the extra "3"
                // rather than as an int.
                intent.putExtra(key,s);
            } else {
                AppLogger.logInfo("unable to transform json to bundle " + key);
            }
        }
        return intent;
    }

    /**
     * Flattens each top-level value to a string with optString, so types are lost: {"n":5} gives
     * the string "5", and a nested object gives its JSON text.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String s = json.optString(key);
            bundle.putString(key, s);
        }
        return bundle;
    }
    /**
     * Returns null for a null array. Elements typed Null are skipped rather than stored, so later
     * indexes shift: [1, null, 2] gives [1,2].
     */
    public static JSONArray readableArrayToJson(ReadableArray readableArray) throws JSONException {
        if (readableArray == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    break;

                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;

                case Number:
                    // Values that are not whole ints throw here, which routes fractions and
                    // out-of-range numbers to the string form; those then arrive as strings, not
                    // numbers.
                    try {
                        if (readableArray.getDouble(i) != readableArray.getInt(i)) {
                            throw new NumberFormatException();
                        }
                        // Whole values are stored as long, so 3.0 becomes 3.
                        jsonArray.put((long) readableArray.getInt(i));
                    } catch (ClassCastException e) {
                        // An Integer, as a map built in Java holds, is whole but has no getDouble.
                        jsonArray.put((long) readableArray.getInt(i));
                    } catch (RuntimeException e) {
                        jsonArray.put(doubleToString(readableArray.getDouble(i)));
                    }
                    break;

                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;

                case Map:
                    jsonArray.put(readableMapToJson(readableArray.getMap(i)));
                    break;

                case Array:
                    jsonArray.put(readableArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }


    /**
     * Formats with no exponent and at most ten fraction digits. If the formatted text contains a
     * decimal point, it falls back to String.valueOf(d), so 2.5 gives "2.5". Whole values keep the
     * plain digits, so 1e20 gives "100000000000000000000". A tiny value such as 0.00000000001
     * rounds to "0".
     */
    public static String doubleToString(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setMaximumFractionDigits(10);
        String ret = decimalFormat.format(d);
 /*
        * If the result ends with .0, drop it.
        * Else return the plain double text.
        * */
        int i = ret.indexOf(".");
        if(i != -1){
            if(ret.substring(i).equals(".0")){
                ret = ret.substring(0,i);
            }else{
                ret = String.valueOf(d);
            }
        }
        return ret;
    }

    /**
     * Mirrors readableArrayToJson for maps, except that a Null value is kept as JSONObject.NULL so
     * the key survives. A null map returns null.
     */
    public static JSONObject readableMapToJson(ReadableMap readableMap) throws JSONException {
        if (readableMap == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;

                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;

                case Number:
                    try {
                        // This is the same whole-number test as for arrays: 7.0 is stored as the
                        // long 7, and 7.5 as the string "7.5".
                        if (readableMap.getDouble(key) != readableMap.getInt(key)) {
                            throw new NumberFormatException();
                        }
                        jsonObject.put(key, (long) readableMap.getInt(key));
                    } catch (ClassCastException e) {
                        // An Integer, as a map built in Java holds, is whole but has no getDouble.
                        jsonObject.put(key, (long) readableMap.getInt(key));
                    } catch (RuntimeException e) {
                        jsonObject.put(key, doubleToString(readableMap.getDouble(key)));
                    }
                    break;

                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;

                case Map:
                    jsonObject.put(key, readableMapToJson(readableMap.getMap(key)));
                    break;

                case Array:
                    jsonObject.put(key, readableArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }

        return jsonObject;
    }

    /**
     * Does nothing for a null activity or below API 21. Otherwise it makes the window draw the
     * system bar background and clears status bar translucency, both of which the color call needs
     * to take effect.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        //兼容5.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    public static String getBundleUrl(Context context, boolean isDebug) {
        if (isDebug) {
            return "file://" + QYReactManager.getFilePath(context, "rnmiho");
        }
        return "assets://rnmiho.bundle";

    }
}
