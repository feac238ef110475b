/*
 * Keeps process-wide React Native setup state in static fields and turns it into a configured
 * host. Callers first store the bundle file, business id, init props, debug flag and exception
 * handler through the setters. They then call setupReactEnv, which reads those fields to pick and
 * configure a QYReactHost. A separate LRU map of hosts by key is created lazily on first request.
 */
package com.velreren.qyreact.core;

import android.os.Bundle;
import android.util.LruCache;

import com.facebook.react.ReactPackage;
import com.velreren.qyreact.base.QYReactExceptionHandler;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.modules.IQYReactPackageProvider;
import com.velreren.qyreact.modules.QYReactPackageManager;
import com.velreren.qyreact.utils.QYReactLog;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName	:QYReactEnv
 * Description	:ReactNative运行环境管理
 */
public class QYReactEnv {

    public static final String BUNDLE_PATH = "bundlepath";
    public static final String MAIN_COMPONENT_NAME = "mainComponentName";
    public static final String INIT_PROPS = "initprops";
    public static final String BIZ_ID = "bizId";
    public static final String IS_DEBUG = "isdebug";
    /**
     * Created on the first getHostMap call with capacity 2, so adding a third entry evicts the
     * least recently used one.
     */
    private static LruCache<String, QYReactHost> hostMap;
    private static Bundle initProps = null;
    private static String bizId = "";
    private static String file;
    /**
     * Null until setExceptionHandler runs; setupReactEnv passes whatever is here to the host, null
     * included.
     */
    private static QYReactExceptionHandler handler;

    private QYReactEnv() {}

    private static boolean isDebug = false;

    public static LruCache<String,QYReactHost> getHostMap(){
        if(hostMap==null){
            hostMap = new LruCache<>(2);
            return hostMap;
        }
        return hostMap;
    }

    public static void setBizId(String bizId0) {
        bizId = bizId0;
    }

    public static String getBizId() {
        return bizId;
    }

    public static void setFile(String file0) {
        file = file0;
    }

    /**
     * Each call wraps the given callback in a new QYReactExceptionHandler, replacing the previous
     * wrapper.
     */
    public static void setExceptionHandler(QYReactExceptionHandler.IQYReactExceptionHandler exceptionHandler) {
        handler = new QYReactExceptionHandler();
        handler.setHandler(exceptionHandler);
    }

    public static void setInitProps(Bundle initProps0) {
        initProps = initProps0;
    }

    public static Bundle getInitProps() {
        return initProps;
    }

    public static void setDebugMode(boolean isdebug) {
        isDebug = isdebug;
    }

    /**
     * Returns false only when no host is available after setHost(file); otherwise it returns true,
     * whether the host was configured now or already had an instance.
     */
    public static boolean setupReactEnv() {
        boolean isSuccess = false;
        QYReactLog.d("start init rn env. file:", file, ", bizId:", bizId,
                ", isDebug:", Boolean.valueOf(isDebug));
        QYReactHost.setHost(file);
        QYReactHost mReactNativeHost = QYReactHost.get();
        if (mReactNativeHost == null) {
            QYReactLog.e("host are just inited, big error here");
            return isSuccess;
        } else {
            // Runs on every call, so the current isDebug is passed even to a host that already has
            // an instance.
            mReactNativeHost.setUseDeveloperSupport(isDebug);
        }

        // Only a host without an instance is configured here. The bundle path, the packages
        // gathered from every registered provider and the handler are all set before
        // getReactInstanceManager is called, and its result is discarded.
        if (!mReactNativeHost.hasInstance()) {
            mReactNativeHost.setBundlePath(file);

            if ((QYReactPackageManager.getProvider() != null)
                    && (QYReactPackageManager.getProvider().size() > 0)) {
                List<ReactPackage> modules = new ArrayList<>();
                for (IQYReactPackageProvider provider : QYReactPackageManager.getProvider()) {
                    modules.addAll(provider.getPackages());
                }
                mReactNativeHost.setCustomPackages(modules);
            }

            mReactNativeHost.setExceptionHandler(handler);
            mReactNativeHost.getReactInstanceManager();

            isSuccess = true;

        } else {
            isSuccess = true;
        }

        return isSuccess;
    }
}
