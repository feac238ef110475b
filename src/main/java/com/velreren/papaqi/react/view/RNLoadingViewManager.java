/*
 * Registers RNLoadingView with React Native under the name held in REACT_CLASS. Each time a view
 * instance is needed, createViewInstance builds a fresh one through the overridable
 * createRNLoadingView.
 */
package com.velreren.papaqi.react.view;

import android.view.View;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

@ReactModule(name = RNLoadingViewManager.REACT_CLASS)
public class RNLoadingViewManager extends SimpleViewManager {
    /**
     * The annotation and getName both read this constant, so the module name and the view name
     * stay equal.
     */
    public static final String REACT_CLASS = "QYRNLoadingView";

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return createRNLoadingView(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Subclasses can override this to return a configured or derived RNLoadingView without
     * changing createViewInstance.
     */
    protected RNLoadingView createRNLoadingView(ThemedReactContext reactContext) {
        return new RNLoadingView(reactContext);
    }
}
