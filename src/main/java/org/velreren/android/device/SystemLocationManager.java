/*
 * Lazily creates one instance under a class lock and reads the saved latitude and longitude
 * strings through SharedPreferencesHelper, returning them together as a two-element array.
 */
package org.velreren.android.device;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesHelper;

/**
 * Reads the saved system location (latitude, longitude) from preferences.
 */
public class SystemLocationManager {

    /**
     * 获取到的系统的位置信息的默认key值
     */
    private static final String KEY_SYSTEM_LOCATION_LATITUDE = "key_system_location_latitude";
    private static final String KEY_SYSTEM_LOCATION_LONGITUDE = "key_system_location_longitude";

    private static SystemLocationManager instance;
    private String TAG = "SystemLocationManager";


    private SystemLocationManager() {
    }

    public static SystemLocationManager getInstance() {
        // Locking on the class makes the first-call creation happen only once even when threads
        // race.
        synchronized (SystemLocationManager.class) {
            if (instance == null) {
                instance = new SystemLocationManager();
            }

            return instance;
        }
    }

    /**
     * Returns {latitude, longitude}; with a null context both slots are empty strings, otherwise
     * each lookup passes "" as its default.
     */
    public String[] getLocation(Context context) {
        String[] strLocation = new String[2];
        if (context == null) {
            strLocation[0] = "";
            strLocation[1] = "";

        } else {
            strLocation[0] = SharedPreferencesHelper.get(context, KEY_SYSTEM_LOCATION_LATITUDE, "");
            strLocation[1] = SharedPreferencesHelper.get(context, KEY_SYSTEM_LOCATION_LONGITUDE, "");
        }
        return strLocation;
    }

}
