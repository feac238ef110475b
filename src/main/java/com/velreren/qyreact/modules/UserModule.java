/*
 * Gives JavaScript read access to the user's state from UserInfoService in two ways. One is a
 * "userInfo" constant built when the bridge reads constants. The other is a set of promise methods
 * that each resolve one field, or all fields as a new map in the case of getUserInfo. Every
 * promise method does nothing when passed null.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velreren.qyreact.baseline.services.UserInfoService;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends ReactContextBaseJavaModule {
    public UserModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QYRNUserModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> cfg = new HashMap<>();
        // This map is a snapshot taken when the bridge reads constants. A later login or logout is
        // not reflected in it, and JavaScript needs getUserInfo or the single-field methods to see
        // the change.
        cfg.put("userInfo", createUserInfo());
        return cfg;
    }

    @ReactMethod
    public void isLogin(Promise callback) {
        if(callback != null){
            // Like every getter below, this asks UserInfoService at call time, so the result
            // reflects the current state, unlike the constant.
            callback.resolve(UserInfoService.isLogin());
        }
    }

    @ReactMethod
    public void getUserId(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getUserId());
        }
    }

    @ReactMethod
    public void getAccountName(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getAccountName());
        }
    }

    @ReactMethod
    public void getUserName(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getUserName());
        }
    }

    @ReactMethod
    public void getUserIcon(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getUserIcon());
        }
    }

    @ReactMethod
    public void getUserCookie(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getUserCookie());
        }
    }

    @ReactMethod
    public void getBalance(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.getBalance());
        }
    }

    @ReactMethod
    public void isVip(Promise callback) {
        if(callback != null){
            callback.resolve(UserInfoService.isVip());
        }
    }

    /**
     * Builds a new map on each call rather than reusing the constant's map, so its values are
     * current.
     */
    @ReactMethod
    void getUserInfo(Promise callback) {
        if(callback != null){
            callback.resolve(UserModule.createUserInfo());
        }
    }

    /**
     * Calls UserInfoService once for each of the seven keys: two booleans ("isVip", "isLogin") and
     * five strings. Each call returns a new map, so every caller gets its own instance.
     */
    public static WritableMap createUserInfo(){
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putBoolean("isVip", UserInfoService.isVip());
        writableMap.putBoolean("isLogin", UserInfoService.isLogin());
        writableMap.putString("accountName", UserInfoService.getAccountName());
        writableMap.putString("userCookie", UserInfoService.getUserCookie());
        writableMap.putString("userIcon", UserInfoService.getUserIcon());
        writableMap.putString("userId", UserInfoService.getUserId());
        writableMap.putString("userName", UserInfoService.getUserName());
        return writableMap;
    }
}
