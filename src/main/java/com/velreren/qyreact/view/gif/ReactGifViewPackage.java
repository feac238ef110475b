package com.velreren.qyreact.view.gif;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the gif view (RNGifView) with React Native.
 */
public class ReactGifViewPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ReactGifViewManager());
    }
}
