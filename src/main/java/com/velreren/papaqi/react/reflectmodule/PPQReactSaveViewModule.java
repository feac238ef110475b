/*
 * Provides a React Native module, registered under the name getName returns, through which JS asks
 * native code to keep the native view behind a React tag. The call queues a UIBlock on
 * UIManagerModule. When the block runs on the UI thread, it resolves the tag through
 * NativeViewHierarchyManager and hands the view to the hosting PPQBaseReactActivity's cache.
 */
package com.velreren.papaqi.react.reflectmodule;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.velreren.papaqi.react.PPQBaseReactActivity;

import java.lang.ref.WeakReference;

public class PPQReactSaveViewModule extends ReactContextBaseJavaModule {
    public PPQReactSaveViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PPQReactSaveViewWithTag";
    }

    @ReactMethod
    public void saveViewWithTag(int reactTag, Promise promise) {
        // The activity is captured now, at call time, but the view is looked up only when the UI
        // block runs, after the UI operations already queued ahead of it.
        UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        Activity activity = getCurrentActivity();
        uiManagerModule.addUIBlock(new SaveViewUIBlock(activity, reactTag, promise));
    }

    private static class SaveViewUIBlock implements UIBlock {
        /**
         * Held weakly so that a pending block does not keep a closed activity alive.
         */
        private WeakReference<Activity> mActivity;
        private int viewTag;
        private Promise promise;

        public SaveViewUIBlock(Activity activity, int reactTag, Promise p) {
            mActivity = new WeakReference<>(activity);
            viewTag = reactTag;
            promise = p;
        }

        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
            try {
                Activity activity = mActivity.get();
                if (activity != null && activity instanceof PPQBaseReactActivity) {
                    View view = nativeViewHierarchyManager.resolveView(viewTag);
                    if (view != null) {
                        PPQBaseReactActivity reactivity = (PPQBaseReactActivity) activity;
                        reactivity.cacheView(viewTag, view);
                        promise.resolve(null);

                    }
                }
            } catch (RuntimeException e) {
                promise.reject(e);
            }
        }

    }
}
