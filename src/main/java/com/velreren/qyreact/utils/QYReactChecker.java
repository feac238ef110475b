/*
 * Decides whether a React page for a business id may start, or preload, on this device. isEnable
 * combines a process-wide switch, API level 16 or higher and a successful load of the React native
 * library with a per-id switch, bundle existence and a crash counter. It logs each part and
 * reports them through QYReactPerfMonitor before returning. The switches live in static fields set
 * by initGlobalSwitch and setBizSwitch, and crash counts are read and written through
 * QYReactPropUtil. isPreloadEnable adds a device check based on a model list and the CPU ABI.
 */
package com.velreren.qyreact.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.soloader.SoLoader;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.core.BizId;
import com.velreren.qyreact.core.QYReactConstants;
import com.velreren.qyreact.exception.ReactExceptionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.StringUtils;

public class QYReactChecker {
    private static final String X86_ARCH = "x86";
    private static boolean isSwitchOn = true;
    private static HashSet<String> preloadBlackList = null;
    private static HashMap<String, Boolean> switchMap = new HashMap<>();

    private static final String REACT_NATIVE_LIB = "reactnativejni";

    private QYReactChecker()
    {
    }

    /**
     * Every overload forwards to the five-argument form, with debugMode and skipBizCrash false
     * unless given.
     */
    public static boolean isEnable(Context context, HostParamsParcel parcel) {
        return isEnable(context, parcel.getBizId(), parcel.getBundlePath(), parcel.getDebugMode());
    }

    public static boolean isEnable(Context context, String bizId) {
        return isEnable(context, bizId, null, false);
    }

    public static boolean isEnable(Context context, String bizId, String bundlePath) {
        return isEnable(context, bizId, bundlePath, false);
    }

    public static boolean isEnable(Context context, String bizId, String bundlePath, boolean debugMode) {
        return isEnable(context, bizId, bundlePath, debugMode, false);
    }

    public static boolean isEnable(Context context, String bizId, String bundlePath, boolean debugMode, boolean skipBizCrash) {
        // All four checks run before the branch, even when the result ignores one, so the library
        // load and the crash lookup happen on every call and every value can be logged and
        // reported.
        boolean isGlobalEnable = isGlobalEnable();
        boolean isBizEnable = isBizEnable(bizId);
        boolean isBundleExist = isBundleExist(context, bundlePath);
        boolean isBizAlive = !isBizCrashed(bizId);
        QYReactLog.i("checker result: ", "isGlobalEnable = ", isGlobalEnable, ". if it return false, Maybe the device is in the blackdevice list or the api is under 16");
        QYReactLog.i("checker result: ", "isBizEnable = ", isBizEnable, ". if it return false, Please check your biz switch");
        QYReactLog.i("checker result: ", "isBundleExist = ", isBundleExist, ". if it return false, the file path your pass is ", bundlePath, ", please check your download path in your device. ");
        QYReactLog.i("checker result: ", "isBizNotCrashed = ", isBizAlive, ". if it return false, Current crash time is ", getBizCrash(bizId));
        boolean result;
        // With debug mode in a debug build, or with no bundle path, bundle existence is ignored
        // and reported as true. The crash check still applies in this branch, so skipBizCrash only
        // has an effect in the other one.
        if ((debugMode && DebugLog.isDebug()) || StringUtils.isEmpty(bundlePath)) {//debug模式下且在debug包中
            QYReactPerfMonitor.postStartUpFail(context, bizId, isGlobalEnable, isBizEnable, true, isBizAlive);
            result = isGlobalEnable && isBizEnable && isBizAlive;
        } else {
            QYReactPerfMonitor.postStartUpFail(context, bizId, isGlobalEnable, isBizEnable, isBundleExist, isBizAlive);
            // Example: an id with crash count 2 is not alive, so it is enabled only when
            // skipBizCrash is true; a count of 1 still passes.
            result = isGlobalEnable && isBizEnable && isBundleExist && (skipBizCrash || isBizAlive);
        }
        return result;
    }

    public static void initGlobalSwitch(boolean _switch) {
        isSwitchOn = _switch;
    }

    public static boolean isPreloadEnable(Context context) {
        return isGlobalEnable() && isBaseBundleExist(context) && !isInPreloadBlackList();
    }

    /**
     * An UnsatisfiedLinkError or RuntimeException from loading is logged, reported, and turned
     * into false instead of propagating.
     */
    private static boolean reactSoEnable() {
        try {
            SoLoader.loadLibrary(REACT_NATIVE_LIB);
        } catch(UnsatisfiedLinkError e) {
            QYReactLog.e("SoLoader loadLibrary fail", e.getMessage());
            ReactExceptionUtil.report("so_load_fail", null, e, true);
            return false;
        } catch(RuntimeException e) {
            QYReactLog.e("SoLoader loadLibrary fail", e.getMessage());
            ReactExceptionUtil.report("so_load_fail", null, e, true);
            return false;
        }
        return true;
    }

    private static boolean isAPIWork() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        //16以下的可以不跑react-native
        return currentapiVersion >= 16;
    }

    private static boolean isInPreloadBlackList() {
        // Built lazily on first use; entries are compared with Build.MODEL exactly, including
        // case.
        if (preloadBlackList == null) {
            preloadBlackList = new HashSet<>();
            preloadBlackList.add("1107");
            preloadBlackList.add("vivo Y19t");
            preloadBlackList.add("vivo Y35");
            preloadBlackList.add("vivo Y923");
            preloadBlackList.add("vivo Y23L");
            preloadBlackList.add("1105");
        }
        // x86 devices are kept from preloading even when their model is not listed.
        return preloadBlackList.contains(Build.MODEL) || isX86Arch();
    }

    private static boolean isX86Arch() {
        String abi1 = Build.CPU_ABI;
        String abi2 = Build.CPU_ABI2;
        // Both the primary and secondary ABI are checked, each only when non-empty, so an x86
        // secondary ABI alone is enough.
        boolean result = (!TextUtils.isEmpty(abi1) && abi1.startsWith(X86_ARCH)) || (!TextUtils.isEmpty(abi2) && abi2.startsWith(X86_ARCH));
        QYReactLog.d("isX86Arch:", result, ",abi1:" + abi1 + ",abi2:" + abi2);
        return result;
    }

    private static boolean isGlobalEnable() {
        // Because of short-circuit order, the native library is loaded only when the switch is on
        // and the API level is at least 16.
        return isSwitchOn && isAPIWork() && reactSoEnable();
    }

    private static boolean isBizEnable(String bizId) {
        // Ids that were never given a switch are enabled by default.
        return switchMap.containsKey(bizId) ? switchMap.get(bizId) : true;
    }

    public static void setBizSwitch(String bizId, boolean _switch) {
        switchMap.put(bizId, _switch);
    }

    private static boolean isBizCrashed(String bizId) {
        // The threshold is above 1, so one recorded crash leaves the id usable and a second one
        // disables it.
        return getBizCrash(bizId) > 1;
    }

    public static boolean isBundleExist(Context context, String bundlePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(bundlePath)) {
            if (bundlePath.startsWith(BundleInfo.ASSETS_PREFIX)) {
                result = assetExists(context, bundlePath.substring(BundleInfo.ASSETS_PREFIX.length()));
            } else if (bundlePath.startsWith(BundleInfo.FILE_PREFIX)) {
                result = new File(bundlePath.substring(BundleInfo.FILE_PREFIX.length())).exists();
            } else {
                QYReactLog.e("File format error.Should start with assets:// or file://, but it is ", bundlePath);
            }
        }
        return result;
    }

    private static boolean isBaseBundleExist(Context context) {
        String filePath = QYReactPatchManager.getInstance(context).getFilePath(BizId.base.name(), context);
        if (new File(filePath).exists()) {
            //下载的包优先
            return true;
        } else {
            //下载的base包不存在，则去assets下取
            return assetExists(context, QYReactConstants.BUNDLE_BASE);
        }
    }

    /**
     * Opening and then closing the asset is the existence test; any IOException, including
     * FileNotFoundException, counts as missing.
     */
    public static boolean assetExists(Context context, String name) {
        boolean exists = true;
        try {
            context.getAssets().open(name).close();
        } catch (FileNotFoundException e) {
            QYReactLog.e("assetExists error:", e.getMessage());
            exists = false;
        } catch (IOException e) {
            QYReactLog.e("assetExists error:", e.getMessage());
            exists = false;
        }
        return exists;
    }

    /**
     * Reads the stored count and writes it back plus one, so a first crash moves 0 to 1.
     */
    public static void setBizCrash(String bizId) {
        int count = QYReactPropUtil.getValue(bizId);
        QYReactLog.i("setbizcrash: bizId=", bizId, ", count=", count);
        QYReactPropUtil.setValue(bizId, count + 1);
    }

    public static void clearBizCrash(String bizId) {
        QYReactLog.i("clearbizcrash: bizId=", bizId);
        QYReactPropUtil.setValue(bizId, 0);
    }

    public static int getBizCrash(String bizId) {
        int count = QYReactPropUtil.getValue(bizId);
        QYReactLog.i("getbizcrash: bizId=", bizId, ", count=", count);
        return count;
    }
}
