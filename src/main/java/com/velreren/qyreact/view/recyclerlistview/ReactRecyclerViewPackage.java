package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the recycler list view and its cell view.
 */
public class ReactRecyclerViewPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ReactRecyclerViewManager(), new ReactCellViewManager());
    }
}
