/*
 * Exposes a native circular loading widget to React Native under the JavaScript name
 * RCTLoadingView. Each instance the framework asks for is built through an overridable factory
 * method.
 */
package com.velreren.papaqi.react;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import org.velreren.basecore.widget.CircleLoadingView;

public class CircleLoadingViewManager extends SimpleViewManager {
    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createCircleLoadingView(reactContext);
    }

    @Override
    public String getName() {
        return "RCTLoadingView";
    }

    /**
     * Subclasses can override this to return a configured or derived widget while registration
     * stays unchanged.
     */
    protected CircleLoadingView createCircleLoadingView(ThemedReactContext reactContext) {
        return new CircleLoadingView(reactContext);
    }
}
