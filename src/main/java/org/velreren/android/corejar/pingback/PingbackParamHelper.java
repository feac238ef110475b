/*
 * Builds extra request parameters from device state: the MAC address, the saved language string,
 * the GPS position and a send timestamp. They come back in a map for the caller to attach to a
 * request, and the URL is only read to avoid adding a second stime.
 */
package org.velreren.android.corejar.pingback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.velreren.android.device.SystemLocationManager;
import org.velreren.basecore.utils.SharedPreferencesHelper;
import org.velreren.basecore.utils.StringUtils;

public class PingbackParamHelper {
    public static final String SP_LOCAL_STRING = "SP_AREA_LOCAL_STRING";

    private PingbackParamHelper() {
    }

    public static HashMap<String, String> addNetworkSecurityParams(Context context, String url) {
        HashMap<String, String> securityParams = new HashMap<String, String>();

        String macAddress = PingbackManager.getPingbackContext().getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            // Colons become dashes and letters are upper-cased, so 0a:1b becomes 0A-1B; an empty
            // MAC adds no key.
            securityParams.put("n_mac", macAddress.replaceAll(":", "-").toUpperCase());
        }
        securityParams.put("n_lang", Uri.encode(SharedPreferencesHelper.getString(context, SP_LOCAL_STRING, "")));

        String[] latLng = SystemLocationManager.getInstance().getLocation(context);
        // The location array's elements are written in reverse order, second element first,
        // separated by a comma.
        securityParams.put("n_gps", latLng[1] + "," + latLng[0]);

        // A timestamp is added only when the URL has no stime value yet.
        if (StringUtils.isEmpty(StringUtils.getParamValue(url, "stime"))) {
            securityParams.put("stime", String.valueOf(System.currentTimeMillis()));
        }

        return securityParams;
    }
}
