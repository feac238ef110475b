package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Small helpers of the passport SDK: strings, url params, intent extras, network and device facts.
 */
public final class PassportUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{5,15}$");

    private PassportUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** "null" and null both become "". */
    public static String normalizeString(String s) {
        return isEmpty(s) ? "" : s;
    }

    public static String toStr(String value, String defValue) {
        return isEmpty(value) ? defValue : value;
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String urlEncode(String s) {
        return encode(s);
    }

    public static String encodeEnvInfo(String envInfo) {
        return encode(envInfo);
    }

    /** Appends "a=1&b=2" to a url, with "?" or "&" as the url needs. */
    public static String appendParams(String url, String params) {
        if (isEmpty(params)) {
            return url;
        }
        if (url.contains("?")) {
            return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
        }
        return url + "?" + params;
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static boolean isEmail(String account) {
        return account != null && account.contains("@");
    }

    public static boolean isValidPhone(String phone) {
        return !isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static String getStringExtra(Intent intent, String key) {
        return intent == null ? null : intent.getStringExtra(key);
    }

    public static int getIntExtra(Intent intent, String key, int defValue) {
        return intent == null ? defValue : intent.getIntExtra(key, defValue);
    }

    public static int getIntParam(Intent intent, String key, int defValue) {
        return getIntExtra(intent, key, defValue);
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defValue) {
        return intent == null ? defValue : intent.getBooleanExtra(key, defValue);
    }

    /** The active network, or null when there is none. */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        return getNetworkInfo(context);
    }

    public static NetworkInfo getAvailableNetwork(Context context) {
        return getNetworkInfo(context);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getFromSdk() {
        return "1";
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Model and system version, base64 encoded, as the device info field of a login. */
    public static String getDeviceInfo(Context context) {
        String info = Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + (context == null ? "" : context.getPackageName());
        return Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
    }

    public static boolean isPpsApp(Context context) {
        return false;
    }

    public static boolean isDeviceRooted() {
        for (String dir : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(dir).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRootPhone() {
        return isDeviceRooted();
    }

    /** Fingerprint login needs a device with a fingerprint sensor (API 23+). */
    public static boolean isDeviceSupported(Activity activity) {
        return Build.VERSION.SDK_INT >= 23
                && activity.getPackageManager().hasSystemFeature("android.hardware.fingerprint");
    }

    /** Up-SMS verification needs a phone that can send SMS. */
    public static boolean isSmsAvailable(Activity activity) {
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isXiaomiSupported() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
