/*
 * Fetches four feature switches in one request and caches them as booleans in the SDK's shared
 * preferences. The getters read only that cache, so they return false until a fetch has succeeded.
 * A failed fetch leaves earlier values in place. fetchSwitches and the getters must agree on the
 * four key names and the preferences file name.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MdeviceSwitches {

    public static void fetchSwitches () {
        HttpRequestBuilder.of(JSONObject.class).setRequestType(0).setUrl("https://switch-config.example/kestrel/fetch?key=passport-{switch-[all]}")
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleSwitchesResponse(response);
                    }

                    public void handleSwitchesResponse(JSONObject response) {
                        // Replies with any other code write nothing.
                        if ("A00000".equals(response.optString("code"))) {
                            // The switches arrive as a JSON object serialized into the string
                            // field "value", so they are parsed a second time below.
                            String switches = response.optString("value");

                            JSONObject switchesJsonObject = null;
                            // If "value" is missing, optString gives "", which org.json rejects
                            // with JSONException. That is caught and printed, and no preference is
                            // written.
                            try {
                                switchesJsonObject = new JSONObject(switches);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (switchesJsonObject != null) {
                                // optInt gives 0 for a missing key, and a flag is stored true only
                                // when its value is exactly 1. For example,
                                // {"master_dev":1,"dev_admin":2} stores true for
                                // OPEN_MASTER_DEVICE and false for the other three.
                                int isMasterDeviceOpen = switchesJsonObject.optInt("master_dev");
                                int isAccountProtectOpen = switchesJsonObject.optInt("dev_admin");
                                int isEditPhoneOpen = switchesJsonObject.optInt("mod_phone_num");
                                int isAppealSysOpen = switchesJsonObject.optInt("appeal_sys");
                                // All four flags go to the same preferences file that the getters
                                // below read.
                                PassportManager.getPrefs().putBoolean("OPEN_MASTER_DEVICE", isMasterDeviceOpen == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPrefs().putBoolean("OPEN_ACCOUNT_PROTECT", isAccountProtectOpen == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPrefs().putBoolean("OPEN_EDIT_PHONE", isEditPhoneOpen == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPrefs().putBoolean("OPEN_APPEAL_SYS", isAppealSysOpen == 1, "com.iqiyi.passportsdk.SharedPreferences");
                            }


                        }
                    }

                    // Network errors are ignored, so flags from an earlier successful fetch stay
                    // as they were.
                    @Override
                    public void onError(Object result) {

                    }
                });
    }

    public static boolean isMasterDeviceOpen () {
        // The default is false when no fetch has stored a value.
        return PassportManager.getPrefs().getBoolean("OPEN_MASTER_DEVICE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isAccountProtectOpen () {
        return PassportManager.getPrefs().getBoolean("OPEN_ACCOUNT_PROTECT", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isEditPhoneOpen () {
        return PassportManager.getPrefs().getBoolean("OPEN_EDIT_PHONE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isAppealSysOpen () {
        return PassportManager.getPrefs().getBoolean("OPEN_APPEAL_SYS", false, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
