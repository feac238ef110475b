/*
 * Keeps process-wide monitoring settings and device, app and network descriptors as static fields,
 * and tracks the current network as a short numeric string. A static initializer sets the
 * configuration defaults once at class load, while the identity strings start empty through their
 * own field initializers. The nested NetworkReceiver, when registered for broadcasts, queries the
 * connectivity and telephony services on each delivery and overwrites the shared networkType
 * field, so a reader sees the code from the most recent broadcast.
 */
package com.velreren.qyapm.agent.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class QyApm {
    private static boolean initialized;
    private static Context appContext;
    private static NetworkReceiver networkReceiver;
    private static boolean loggingEnabled;
    private static boolean reportEnabled;
    private static boolean crashReportEnabled;
    private static int sampleRate;
    private static int batchSize;
    private static boolean httpEnabled,paused;
    private static int maxEventCount;
    private static int eventQueueLimit;
    private static List<Pattern> ignoredUrlPatterns;
    private static long sessionTimeoutMillis;
    private static List<Pattern> ignoredHostPatterns;
    private static boolean tracingEnabled;
    private static int sendInterval,connectTimeoutMillis,retryCount,bufferSize;
    private static boolean anrEnabled;
    private static int logLevel;
    private static int maxStoredEvents;
    private static boolean networkMonitorEnabled,sslEnabled;
    private static int reportIntervalSeconds;
    static {
        // Defaults applied once when the class loads; any later assignment replaces them for the
        // whole process, since every field here is static.
        initialized = false;
        appContext = null;
        networkReceiver = null;
        loggingEnabled = false;
        reportEnabled = true;
        crashReportEnabled = false;
        sampleRate = 100;
        batchSize = 100;
        httpEnabled = false;
        paused = false;
        maxEventCount = 100;
        eventQueueLimit = 100;
        // A copy-on-write list lets one thread iterate the patterns while another adds one,
        // without a ConcurrentModificationException.
        ignoredUrlPatterns = new CopyOnWriteArrayList();
        // Counted in milliseconds: 1800 * 1000 = 1,800,000 ms, which is 30 minutes.
        sessionTimeoutMillis = 1800 * 1000;
        ignoredHostPatterns = new CopyOnWriteArrayList();
        tracingEnabled = false;
        sendInterval = 1;
        connectTimeoutMillis = 10000;
        retryCount = 1;
        bufferSize = 100;
        anrEnabled = false;
        logLevel = 1;
        maxStoredEvents = 100;
        networkMonitorEnabled = false;
        sslEnabled = false;
        // Counted in seconds, not milliseconds: 20 * 60 = 1200 seconds, which is 20 minutes.
        reportIntervalSeconds = 20 * 60;
    }

    private static String appVersion = "";
    private static String deviceId = "";
    private static String userId = "";
    private static String channelId = "";
    private static String packageName = "";
    private static String osVersion = "";
    private static String sdkVersion = "";
    private static String productId = "";
    private static String appName = "";
    /**
     * Starts at "0", the same code NetworkReceiver writes when no usable network is found, so it
     * reads as no network until the first broadcast arrives.
     */
    private static String networkType = "0";
    private static String operatorType = "0";
    private static String uuid = "";
    private static String processName = "";

    /**
     * 网络广播监听类
     */
    public static class NetworkReceiver extends BroadcastReceiver {

        /**
         * Maps the active network to a string code: "1" for Wi-Fi, "2" to "14" for the listed
         * mobile radio types, "-1" for any other mobile radio type and "0" for no network or any
         * failure. A connected network that is neither Wi-Fi nor mobile matches no branch and
         * leaves the previous code in place.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // If either system service is missing or a call throws, the catch at the end turns
                // the result into "0".
                final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // A null active network and one that reports itself unavailable are both treated
                // as no network.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = "1";
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The radio type is read from the telephony service, not from NetworkInfo;
                        // an exception here, such as a permission error, also falls through to the
                        // catch.
                        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkType = "2";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkType = "3";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkType = "4";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkType = "5";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkType = "6";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkType = "7";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkType = "8";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkType = "9";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkType = "10";
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkType = "11";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkType = "12";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                // For example, a phone on an LTE connection ends with networkType
                                // "14".
                                networkType = "14";
                                break;
                            default:
                                // Mobile radio types without a case, such as ones added in later
                                // platform versions, are reported as "-1" rather than as no
                                // network.
                                networkType = "-1";
                                break;
                        }
                    }
                } else {
                    // 无网络
                    networkType = "0";
                }
            } catch (Exception e) {
                // Any failure is reported exactly like having no network.
                networkType = "0";
            }
        }
    }
}
