/*
 * Lists this app's native additions for React Native: one native module and two view managers,
 * including the circle loader that JavaScript sees as RCTLoadingView. No JavaScript modules are
 * declared. The package provider hands this package to the React host.
 */
package com.velreren.papaqi.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.papaqi.react.reflectmodule.PPQReactSaveViewModule;
import com.velreren.papaqi.react.view.RNLoadingViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PPQReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is built for each React context passed in and is bound to that
        // context.
        return Arrays.<NativeModule>asList(
                new PPQReactSaveViewModule(reactContext));

    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new CircleLoadingViewManager()
                , new RNLoadingViewManager()
        );
    }
}
