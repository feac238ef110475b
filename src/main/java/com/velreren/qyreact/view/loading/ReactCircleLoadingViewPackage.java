package com.velreren.qyreact.view.loading;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the circle loading view (QYRNCircleLoadingView) with React Native.
 */
public class ReactCircleLoadingViewPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new CircleLoadingViewManager());
    }
}
