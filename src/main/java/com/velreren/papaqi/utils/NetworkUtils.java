/*
 * Reports the active network as a code: -1 for none or no context, 0 for wifi, 1 otherwise.
 */
package com.velreren.papaqi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断当前网络情况
 */
public class NetworkUtils {

    /**
     * 获取当前网络状态  -1网络不可用 0 wifi 1 移动网络
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        if (context == null) {
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            // Any connected type other than wifi, not only mobile, maps to 1; an active network
            // that is not connected gives -1.
            return network.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
        }
        return netType;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return (getNetworkType(context) == -1);
    }
}
