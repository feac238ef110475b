/*
 * Lets JavaScript open a native activity by its fully qualified class name, passing the params map
 * as intent extras. The promise resolves with null once the activity is launched, or is rejected
 * when the class or the current activity is missing.
 */
package com.velreren.qyreact.modules;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class StartNativePageModule extends ReactContextBaseJavaModule {

    public StartNativePageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QYRNStartNativePageModule";
    }

    @ReactMethod
    public void startNativePage(String targetRoute, ReadableMap params, final Promise promise) {
        try {
            // The params map is converted first; if the Bundle is null, no extras are added.
            Bundle bundle = Arguments.toBundle(params);
            // targetRoute must be a full class name such as "a.b.DetailActivity". An unknown name
            // jumps to the catch below.
            Class targetClazz = Class.forName(targetRoute);
            // The intent is built before the activity check, so its context may be null here. The
            // launch itself happens only when an activity exists.
            Intent intent = new Intent(getCurrentActivity(), targetClazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if(getCurrentActivity() != null){
                getCurrentActivity().startActivity(intent);
                if(promise != null){
                    promise.resolve(null);
                }
            }else if(promise != null){
                promise.reject("CurrentActivityDestroyed", "current activity has been destroyed");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if(promise != null){
                promise.reject("TargetActivityNotFound", "target activity is not found, have you register in AndroidManifest?");
            }
        }
    }
}
