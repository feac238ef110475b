/*
 * Appends device and app query parameters to a URL for pages opened in the app's web views. The
 * device id is encrypted with AesCipher when it is not empty. src and platform are added only when
 * the URL does not already carry them. Any fragment is moved so it stays at the end of the result.
 */
package com.velreren.papaqi.login.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.velreren.basecore.crypto.AesCipher;
import org.velreren.basecore.utils.NetworkUtils;
import org.velreren.basecore.utils.PrefsUtils;
import org.velreren.basecore.utils.VersionUtils;
import org.velreren.context.DeviceInfo;

public class WebUrlBuilder {

    public static String buildUrl(Context context, String url) {
        // Pass params to Web
        String deviceId = DeviceInfo.getDeviceId(context);
        String net = String.valueOf(NetworkUtils.getNetworkType(context));
        String version = VersionUtils.getVersionName();
        // A null or empty device id skips encryption, and StringBuffer then appends it as "null"
        // or as nothing.
        if (!TextUtils.isEmpty(deviceId))
            deviceId = AesCipher.encrypt(deviceId);

        StringBuffer params = new StringBuffer();
        // location falls back to "0.000000,0.000000" when that preference is not stored.
        params.append("deviceId=").append(deviceId)
                .append("&qyid=").append(DeviceInfo.getQyId(context))
                .append("&network=").append(net)
                .append("&ov=").append(version)
                .append("&location=").append(PrefsUtils.getString(context, "PHONE_TICKETS_GPS_INFO", "0.000000,0.000000"));

        /** 如果地址中不存在 src 则添加, 否则不添加 **/
        String src = Uri.parse(url).getQueryParameter("src");
        if (src == null) {
            params.append("&src=").append("android");
        }
        /** 如果地址中不存在 platform 则添加, 否则不添加 **/
        String platform = Uri.parse(url).getQueryParameter("platform");
        if (platform == null) {
            params.append("&platform=").append("GPhone");
        }

        String paramString = params.toString();
        int index = url.indexOf("#");
        if (index > -1) {
            String urlTail = url.substring(index);
            url = url.substring(0, index);
            paramString += urlTail;
        }

        // A URL ending in "?" or "&" takes the params directly, one with other query text gets "&"
        // first, and one with no "?" gets "?".
        if (url.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) {
                url += paramString;
            } else {
                url += "&" + paramString;
            }
        } else {
            url += "?" + paramString;
        }
        return url;
    }
}
