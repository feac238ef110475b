package com.velreren.qyreact.view.scroll;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the vertical and horizontal scroll views.
 */
public class QYScrollViewPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new QYReactScrollViewManager(), new QYReactHorizontalScrollViewManager());
    }
}
