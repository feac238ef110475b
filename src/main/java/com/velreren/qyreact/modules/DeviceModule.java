/*
 * Exposes device and app details from DeviceInfoService to JS under the module name
 * QYRNDeviceModule. The details are offered two ways: as a constant deviceInfo map captured when
 * React Native reads the module's constants, and through promise-based getters that read a fresh
 * value on each call. getDeviceInfo builds the same fourteen keys as the constant, but at call
 * time. The package name comes from the React application context and not from DeviceInfoService.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velreren.qyreact.baseline.services.DeviceInfoService;

import java.util.HashMap;
import java.util.Map;

public class DeviceModule extends ReactContextBaseJavaModule {

    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 必须要重写的方法
     * 模块名称，供RN中NativeModules识别
     */
    @Override
    public String getName() {
        // The name is a literal here, with no shared constant and no ReactModule annotation, so
        // any rename must be made in this one place.
        return "QYRNDeviceModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The details are nested under a single deviceInfo key, so JS reads them as a property of
        // that object rather than as separate module constants.
        final Map<String, Object> constants = new HashMap<>();
        ReactApplicationContext context = getReactApplicationContext();
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("appType", DeviceInfoService.getAppType(context));
        writableMap.putString("appVersion", DeviceInfoService.getAppVersion(context));
        // channel, deviceType, dfp, isTestServer, mkey and de are read without a context. The
        // remaining values need the application context.
        writableMap.putString("channel", DeviceInfoService.getChannel());
        writableMap.putString("deviceId", DeviceInfoService.getDeviceId(context));
        writableMap.putString("deviceType", DeviceInfoService.getDeviceType());
        writableMap.putString("encryptedDeviceId", DeviceInfoService.getEncryptedDeviceId(context));
        writableMap.putString("dfp", DeviceInfoService.getDFP());
        writableMap.putString("networkType", DeviceInfoService.getNetWorkType(context));
        writableMap.putString("provider", DeviceInfoService.getProvider(context));
        writableMap.putString("qiyiId", DeviceInfoService.getQiyiId(context));
        // isTestServer is the only boolean in the map; every other value is a string.
        writableMap.putBoolean("isTestServer", DeviceInfoService.isTestServer());
        // This calls the private no-argument helper, not the ReactMethod overload that takes a
        // Promise.
        writableMap.putString("packageName", getPackageName());
        writableMap.putString("mkey", DeviceInfoService.getMkey());
        writableMap.putString("de", DeviceInfoService.getDe());
        // Values are fixed at this point, so a value that changes later, such as the network type,
        // is only current through its getter or getDeviceInfo.
        constants.put("deviceInfo", writableMap);
        return constants;
    }

    @ReactMethod
    public void getQiyiId(Promise promise) {
        // Every getter below follows the same pattern: with a null promise nothing is read or
        // sent.
        if (promise != null) {
            promise.resolve(DeviceInfoService.getQiyiId(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void isTestServer(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.isTestServer());
        }
    }

    @ReactMethod
    public void getAppVersion(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getAppVersion(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getNetWorkType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getNetWorkType(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getProvider(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getProvider(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getChannel(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getChannel());
        }
    }

    @ReactMethod
    public void getAppType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getAppType(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getDeviceId(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getDeviceId(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getEncryptedDeviceId(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getEncryptedDeviceId(getReactApplicationContext()));
        }
    }

    @ReactMethod
    public void getDeviceType(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getDeviceType());
        }
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        if (promise != null) {
            ReactApplicationContext context = getReactApplicationContext();
            // The keys here must be kept identical to those in getConstants, because JS may read
            // either form.
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putString("appType", DeviceInfoService.getAppType(context));
            writableMap.putString("appVersion", DeviceInfoService.getAppVersion(context));
            writableMap.putString("channel", DeviceInfoService.getChannel());
            writableMap.putString("deviceId", DeviceInfoService.getDeviceId(context));
            writableMap.putString("deviceType", DeviceInfoService.getDeviceType());
            writableMap.putString("encryptedDeviceId", DeviceInfoService.getEncryptedDeviceId(context));
            writableMap.putString("dfp", DeviceInfoService.getDFP());
            writableMap.putString("networkType", DeviceInfoService.getNetWorkType(context));
            writableMap.putString("provider", DeviceInfoService.getProvider(context));
            writableMap.putString("qiyiId", DeviceInfoService.getQiyiId(context));
            writableMap.putBoolean("isTestServer", DeviceInfoService.isTestServer());
            writableMap.putString("packageName", getPackageName());
            writableMap.putString("mkey", DeviceInfoService.getMkey());
            writableMap.putString("de", DeviceInfoService.getDe());
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void getDFP(Promise promise) {
        if (promise != null) {
            promise.resolve(DeviceInfoService.getDFP());
        }
    }

    @ReactMethod
    public void getPackageName(Promise promise) {
        if (promise != null) {
            // Resolves the package name of the React application context.
            promise.resolve(getPackageName());
        }
    }

    /**
     * Java picks the overload by its parameters. This private one has none, so only the Promise
     * version is visible to JS.
     */
    private String getPackageName() {
        return getReactApplicationContext().getPackageName();
    }
}
