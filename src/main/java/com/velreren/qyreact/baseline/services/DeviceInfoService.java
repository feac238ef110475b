package com.velreren.qyreact.baseline.services;

import android.content.Context;

import org.velreren.context.ContextHolder;
import org.velreren.context.product.ProductConfig;

/**
 * Device and app facts for the React modules, answered by the app's bridge.
 */
public class DeviceInfoService extends SimpleService {

    public static String getQiyiId(Context context) {
        return getBridge().getQiyiId(context);
    }

    public static boolean isTestServer() {
        return getBridge().isTestServer();
    }

    public static String getAppVersion(Context context) {
        return getBridge().getAppVersion(context);
    }

    public static String getNetWorkType(Context context) {
        return getBridge().getNetWorkType(context);
    }

    public static String getProvider(Context context) {
        return getBridge().getProvider(context);
    }

    public static String getChannel() {
        return getBridge().getChannel();
    }

    public static String getAppType(Context context) {
        return getBridge().getAppType(context);
    }

    public static String getDeviceId(Context context) {
        return getBridge().getDeviceId(context);
    }

    public static String getEncryptedDeviceId(Context context) {
        return getBridge().getEncryptedDeviceId(context);
    }

    public static String getDeviceType() {
        return getBridge().getDeviceType();
    }

    public static String getDFP() {
        return getBridge().getDFP();
    }

    public static String getMkey() {
        return ProductConfig.appKey;
    }

    /**
     * The encrypted device id of the application.
     */
    public static String getDe() {
        return getBridge().getEncryptedDeviceId(ContextHolder.appContext);
    }
}
