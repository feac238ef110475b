/*
 * Exposes native navigation, login, logout, share and locale calls to React Native under one
 * module name. Each call hands off to BaseLineService or to SimpleService's bridge, passing in the
 * Activity that is current at the time of the call. Methods that need an Activity check for it
 * first and reject the promise when it is null. A null promise is skipped rather than
 * dereferenced.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.baseline.services.SimpleService;
import com.velreren.qyreact.utils.ReactJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能：
 * 定义一套RN中跟native交互的api, 例如打开页面、分享、登录、登出、地区与语言
 * 同时作为native与RN交互的中间层
 * 需要Activity的接口统一使用getCurrentActivity, Activity为空时回调失败
 */
@ReactModule(name = BridgeModule.CLASS_NAME)
public class BridgeModule extends ReactContextBaseJavaModule {
    /**
     * getName and the ReactModule annotation both read this one constant, so the name JS uses in
     * NativeModules stays in step with the registration.
     */
    public static final String CLASS_NAME = "QYRNBridgeModule";

    public BridgeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @ReactMethod
    public void openUrl(String url, Promise promise) {
        // The Activity is fetched at call time rather than cached, because it is null whenever no
        // Activity is attached. On success the promise is passed on to BaseLineService along with
        // the url.
        if (getCurrentActivity() != null) {
            BaseLineService.openUrl(getCurrentActivity(), url, promise);
        } else {
            if (promise != null) {
                promise.reject("current activity is null", new Exception("current activity is null"));
            }
        }
    }

    @ReactMethod
    public void navigate(String url, Promise promise) {
        if (getCurrentActivity() != null) {
            // Follows the same path as openUrl and calls BaseLineService.openUrl with the same
            // arguments, so the two JS names behave identically.
            BaseLineService.openUrl(getCurrentActivity(), url, promise);
        } else {
            if (promise != null) {
                promise.reject("current activity is null", new Exception("current activity is null"));
            }
        }
    }

    @ReactMethod
    public void goLogin(final Promise promise) {
        if (getCurrentActivity() != null) {
            // Login mode 1 is fixed here, whereas goPassport passes the mode chosen by JS. The
            // promise is not handed to the bridge on this path.
            SimpleService.getBridge()
                    .login(getCurrentActivity(), 1);
        } else {
            if (promise != null) {
                promise.reject("current activity is null", new Exception("current activity is null"));
            }
        }
    }

    @ReactMethod
    public void goPassport(final int mode, final Promise promise) {
        if (getCurrentActivity() != null) {
            SimpleService.getBridge()
                    .login(getCurrentActivity(), mode);
        } else {
            if (promise != null) {
                promise.reject("current activity is null", new Exception("current activity is null"));
            }
        }
    }

    @ReactMethod
    public void logout() {
        // Because logout takes no promise, a call made with no Activity is dropped without any
        // signal back to JS.
        if (getCurrentActivity() != null) {
            SimpleService.getBridge()
                    .logout();
        }
    }

    @ReactMethod
    public void share(ReadableMap map, Promise promise) {
        try {
            JSONObject jsonObject = ReactJsonUtil.convertMapToJson(map);
            // Unlike the other calls, share has no Activity check, so the current Activity,
            // possibly null, goes straight to BaseLineService. Only a JSONException raised while
            // converting the map is caught and turned into a rejection.
            BaseLineService.share(getCurrentActivity(), jsonObject, promise);
        } catch (JSONException e) {
            e.printStackTrace();
            if (promise != null) {
                promise.reject(e);
            }
        }
    }

    @ReactMethod
    public void getAreaAndLanguage(Promise promise) {
        if (promise != null) {
            // Resolves a map with two string keys, area and language, both read from
            // BaseLineService at the moment of the call.
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putString("area", BaseLineService.getAreaModeString());
            writableMap.putString("language", BaseLineService.getSysLangString());
            promise.resolve(writableMap);
        }
    }
}
