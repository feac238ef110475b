/*
 * Supplies the native modules that JavaScript running in these hosts can call, with no view
 * managers or JS modules. QYReactHost.getPackages puts it into every host's package list, after
 * the built-in view packages and before provider packages. Each React context built from that list
 * gets its own new instances of the twelve modules.
 */
package com.velreren.qyreact.base;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.modules.BridgeModule;
import com.velreren.qyreact.modules.CryptoModule;
import com.velreren.qyreact.modules.DeviceModule;
import com.velreren.qyreact.modules.DrawableSizeUtil;
import com.velreren.qyreact.modules.NetWorkModule;
import com.velreren.qyreact.modules.QYEventModule;
import com.velreren.qyreact.modules.QYRCTCardV3Util;
import com.velreren.qyreact.modules.StartNativePageModule;
import com.velreren.qyreact.modules.ThemeModule;
import com.velreren.qyreact.modules.TrackingModule;
import com.velreren.qyreact.modules.UserModule;
import com.velreren.qyreact.modules.viewshot.RNViewShotModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QYReactPackage implements ReactPackage {

    /**
     * Final, so subclasses cannot change this module list. Every module receives the same
     * ReactApplicationContext given by the instance manager.
     */
    @Override
    public final List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new QYEventModule(reactContext),
                new QYRCTCardV3Util(reactContext),
                new NetWorkModule(reactContext),
                new DeviceModule(reactContext),
                new UserModule(reactContext),
                new BridgeModule(reactContext),
                new DrawableSizeUtil(reactContext),
                new RNViewShotModule(reactContext),
                new StartNativePageModule(reactContext),
                new TrackingModule(reactContext),
                new ThemeModule(reactContext),
                new CryptoModule(reactContext));
    }

    /**
     * Empty: this package adds no JS modules, and view managers come from the other packages
     * listed in QYReactHost.
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
