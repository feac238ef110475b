/*
 * Gives JavaScript the current theme as the module constant "themeInfo", plus a promise-based
 * login check. Both values come from the baseline services.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.velreren.qyreact.baseline.services.BaseLineService;
import com.velreren.qyreact.baseline.services.UserInfoService;

import java.util.HashMap;
import java.util.Map;

public class ThemeModule extends ReactContextBaseJavaModule {

    public ThemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QYRNThemeModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> cfg = new HashMap<>();
        cfg.put("themeInfo", BaseLineService.getCurrentTheme());
        return cfg;
    }

    @ReactMethod
    public void isLogin(Promise callback) {
        // A null promise is ignored.
        if(callback != null){
            callback.resolve(UserInfoService.isLogin());
        }
    }
}
