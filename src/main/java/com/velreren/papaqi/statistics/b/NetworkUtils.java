/*
 * Reads connectivity state through Android system services. getActiveNetwork yields the active
 * network only when it reports available, and getNetworkType turns that into an integer code,
 * giving -1 for no context, no usable network or an unlisted mobile type.
 */
package com.velreren.papaqi.statistics.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	public static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo info = null;
		// Any exception, such as one from a null context or a missing network-state permission, is
		// printed and turns into a null result.
		try {
			ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = con.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				info = netInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	public static Integer getNetworkType(Context context) {
		int result = -1;

		if (context == null) {
			return result;
		}

		NetworkInfo netinfo = getActiveNetwork(context);
		if (netinfo != null) {
			if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				// Case labels are TelephonyManager network-type codes mapped to this class's own
				// numbering, e.g. 13 gives 14 and 8 gives 5; codes without a case, such as 11,
				// leave result at -1. Active networks other than Wi-Fi and mobile also return -1.
				switch (tmanager.getNetworkType()) {
				case 0:
					result = -1;
					break;
				case 1:
					result = 2;
					break;
				case 2:
					result = 3;
					break;
				case 3:
					result = 4;
					break;
				case 4:
					result = 8;
					break;
				case 5:
					result = 9;
					break;
				case 6:
					result = 10;
					break;
				case 7:
					result = 11;
					break;
				case 8:
					result = 5;
					break;
				case 9:
					result = 6;
					break;
				case 10:
					result = 7;
					break;
				case 13:
					result = 14;
					break;
				case 15:
					result = 12;
					break;
				}
			}
		}

		return result;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
