package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the IM SDK keeps between runs: the account it logs in with, its stored configuration,
 * hosts, heartbeat times and pingbacks not yet sent.
 */
public class AccountStore {

    private static final String PREFS = "hcim_account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** Remembers the business directory the account belongs to. */
    public static void init(Context context, String businessDirectory) {
        put(context, "business", businessDirectory);
    }

    public static String getUserId(Context context) {
        return get(context, "userId");
    }

    public static void saveUserId(Context context, String userId) {
        put(context, "userId", userId);
    }

    /** The uid of the text channel is the user id of the login. */
    public static String getUid(Context context) {
        return getUserId(context);
    }

    public static String getToken(Context context) {
        return get(context, "token");
    }

    public static void saveToken(Context context, String token) {
        put(context, "token", token);
    }

    public static String getExtra(Context context) {
        return get(context, "extra");
    }

    public static String getLocale(Context context) {
        return get(context, "locale");
    }

    public static String getUniqueId(Context context) {
        return get(context, "uniqueId");
    }

    public static String getStoredConfig(Context context) {
        return get(context, "config");
    }

    public static void saveConfig(Context context, String config) {
        put(context, "config", config);
    }

    /** The connector is set up once a configuration has been stored. */
    public static String getConnectorKey(Context context) {
        return getStoredConfig(context);
    }

    public static String loadHostConfig(Context context) {
        return get(context, "hostConfig");
    }

    public static void saveHostConfig(Context context, String hostConfig) {
        put(context, "hostConfig", hostConfig);
    }

    public static String getCachedIpList(Context context) {
        return get(context, "cachedIpList");
    }

    public static void saveCachedIpList(Context context, String ipList) {
        put(context, "cachedIpList", ipList);
    }

    public static String getKnownIpList(Context context) {
        return get(context, "knownIpList");
    }

    public static void saveKnownIpList(Context context, String ipList) {
        put(context, "knownIpList", ipList);
    }

    public static String getPingbackCache(Context context) {
        return get(context, "pingbackCache");
    }

    public static void savePingbackCache(Context context, String cache) {
        put(context, "pingbackCache", cache);
    }

    public static long getLastPingTime(Context context) {
        return getLong(context, "lastPingTime");
    }

    public static void setLastPingTime(Context context, long time) {
        putLong(context, "lastPingTime", time);
    }

    public static long getStartPingTime(Context context) {
        return getLong(context, "startPingTime");
    }

    public static void setStartPingTime(Context context, long time) {
        putLong(context, "startPingTime", time);
    }

    public static long getTimeOffset(Context context) {
        return getLong(context, "timeOffset");
    }

    public static void setTimeOffset(Context context, long offset) {
        putLong(context, "timeOffset", offset);
    }
}
