/*
 * Exposes bridge calls to JavaScript under the name "QYRNEventModule". They do one of three
 * things: hand a payload to the shared ReactEventManager, act on the current Android activity
 * (finish it, or show or hide its loading view), or load an extra JavaScript bundle into the
 * running bridge instance. Loading-view changes are posted to the activity's UI thread because
 * bridge methods are not called on the main thread.
 */
package com.velreren.qyreact.modules;

import android.app.Activity;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.container.activity.ReactBaseActivity;
import com.velreren.qyreact.event.ReactEvent;
import com.velreren.qyreact.event.ReactEventManager;

import org.velreren.basecore.utils.StringUtils;

@ReactModule(name = QYEventModule.NAME)
public class QYEventModule extends ReactContextBaseJavaModule {
    public static final String NAME = "QYRNEventModule";

    public QYEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void emit(String eventId, final ReadableMap readableMap, final Promise promise) {
        // Event type 1 carries the id, the map and the promise. The promise is not settled here:
        // it travels inside the event to whichever listener the manager delivers it to.
        ReactEvent event = new ReactEvent(1);
        event.setUniqueID(eventId);
        event.setReadableMap(readableMap);
        event.setPromise(promise);
        ReactEventManager.getInstance().emitEvent(event);
    }


    // 关闭当前页面
    @ReactMethod
    public void emitClose(String eventId, Promise promise) {
        // If no activity is attached, the call does nothing and the promise is left as it is.
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    // 展示loading，只有属于{@link ReactBaseActivity}的页面才会起作用
    @ReactMethod
    public void emitShowLoading(String eventId, Promise promise) {
        final Activity activity = getCurrentActivity();
        // instanceof is also false for a null activity, so a missing activity takes the reject
        // branch too. On the success path the promise is not resolved.
        if (activity instanceof ReactBaseActivity) {
            // showLoading changes views, so it is posted to the activity's UI thread instead of
            // running on the calling bridge thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReactBaseActivity) activity).showLoading();
                }
            });
        } else if (promise != null) {
            promise.reject("ActivityTypeError", "activity must be extend ReactBaseActivity");
        }
    }

    // 隐藏loading，只有属于{@link ReactBaseActivity}的页面才会起作用
    @ReactMethod
    public void emitHideLoading(String eventId, Promise promise) {
        final Activity activity = getCurrentActivity();
        // Same rule as for showing: a null activity or one of another type is rejected, and
        // hideLoading is posted to the UI thread.
        if (activity instanceof ReactBaseActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReactBaseActivity) activity).hideLoading();
                }
            });
        } else if (promise != null) {
            promise.reject("ActivityTypeError", "activity must be extend ReactBaseActivity");
        }
    }

    @ReactMethod
    public void emitInjectBundle(String eventId, final String bundlePath, final Promise promise) {
        // An empty path is rejected before the bridge instance is touched.
        if (StringUtils.isEmpty(bundlePath)) {
            promise.reject("inject bundle fail:", "bundlePath is empty");
            return;
        }

        // Both loaders work on the concrete C++ bridge instance, so the cast expects that
        // implementation.
        CatalystInstanceImpl catalystInstance = (CatalystInstanceImpl) getReactApplicationContext().getCatalystInstance();
        if (bundlePath.startsWith("assets://")) {
            String assetsUrl = bundlePath.substring("assets://".length());
            JSBundleLoader loader = JSBundleLoader.createAssetLoader(getCurrentActivity(), assetsUrl);
            loader.loadScript(catalystInstance);
            promise.resolve(null);
        } else if (bundlePath.startsWith("file://")) {
            String assetsUrl = bundlePath.substring("file://".length());
            JSBundleLoader loader = JSBundleLoader.createFileLoader(assetsUrl);
            loader.loadScript(catalystInstance);
            promise.resolve(null);
        } else {
            promise.reject("inject bundle fail:", "path must start with \"assets://\" or \"file://\"");
            return;
        }

    }

    @ReactMethod
    public void notifyService(String eventId, ReadableMap readableMap, Promise promise) {
    }
}
