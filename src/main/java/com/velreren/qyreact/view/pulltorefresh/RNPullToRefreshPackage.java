package com.velreren.qyreact.view.pulltorefresh;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.QYReactViewPackage;
import com.velreren.qyreact.view.pulltorefresh.footer.ReactLoadMoreFooterManager;
import com.velreren.qyreact.view.pulltorefresh.header.ReactRefreshHeaderManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the pull-to-refresh layout with its refresh header and load-more footer.
 */
public class RNPullToRefreshPackage extends QYReactViewPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new PullToRefreshLayoutManager(), new ReactRefreshHeaderManager(), new ReactLoadMoreFooterManager());
    }
}
