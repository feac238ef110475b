/*
 * Reads the stored front or back camera parameter JSON from the private preferences file
 * "net_camera_params", returning null when nothing was stored under the key.
 */
package com.velreren.papaqi.videocapture.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraParamsStore {
    public static String getFrontCameraParamsJson(Context context) {
        SharedPreferences storeJson = context.getSharedPreferences("net_camera_params", Context.MODE_PRIVATE);
        return storeJson.getString("key_front_camera_params_json", null);
    }

    public static String getBackCameraParamsJson(Context context) {
        SharedPreferences storeJson = context.getSharedPreferences("net_camera_params", Context.MODE_PRIVATE);
        return storeJson.getString("key_back_camera_params_json", null);
    }
}
