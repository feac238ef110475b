/*
 * Exposes ReactPullToRefreshLayout to React Native as QYPullToRefreshLayout. The JavaScript
 * commands startRefresh (1) and finishRefresh (2) are posted to the view and run its startRefresh
 * or stopRefresh. The view's OnRefreshListener is set to an emitter that dispatches a RefreshEvent
 * carrying "refresh" or "loadMore", exported as the onPullToRefresh prop. The headerTop prop
 * arrives in density-independent pixels and is converted before reaching the view.
 */
package com.velreren.qyreact.view.pulltorefresh;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.velreren.qyreact.view.pulltorefresh.header.RefreshEvent;

import java.util.Map;

public class PullToRefreshLayoutManager extends ViewGroupManager<ReactPullToRefreshLayout>{
    private static final String KEY_START_REFRESH = "startRefresh";
    private static final String KEY_FINISH_REFRESH = "finishRefresh";

    /**
     * Command ids returned by getCommandsMap; receiveCommand switches on the same values.
     */
    private static final int VALUE_START_REFRESH = 1;
    private static final int VALUE_FINISH_REFRESH = 2;

    @Override
    public String getName() {
        return "QYPullToRefreshLayout";
    }

    @Override
    protected ReactPullToRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        return new ReactPullToRefreshLayout(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(KEY_START_REFRESH, VALUE_START_REFRESH,
                KEY_FINISH_REFRESH, VALUE_FINISH_REFRESH);
    }

    @Override
    public void receiveCommand(final ReactPullToRefreshLayout view, int commandId, final ReadableArray args) {

        // Unknown ids fall through without any action.
        switch (commandId){
            case VALUE_START_REFRESH:{
                // Posting runs the call later on the UI thread, after messages already queued for
                // the view.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.startRefresh();
                    }
                });
                break;
            }
            case VALUE_FINISH_REFRESH:{
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefresh();
                    }
                });
                break;
            }
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the topPullToRefresh event name to the onPullToRefresh prop on the JavaScript side.
        return MapBuilder.of("topPullToRefresh", MapBuilder.of("registrationName", "onPullToRefresh"));
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ReactPullToRefreshLayout view) {
        // Installed once per view instance, replacing any listener set earlier.
        view.setOnRefreshListener(new PullToRefreshEventEmitter(view, reactContext));
    }

    @ReactProp(name = "headerTop")
    public void setHeaderTop(final PullToRefreshLayout view, int headerTop) {
        // Example: headerTop 20 on a screen of density 2.0 becomes 40 px.
        view.setHeaderTop((int)PixelUtil.toPixelFromDIP(headerTop));
    }

    private static class PullToRefreshEventEmitter implements PullToRefreshLayout.OnRefreshListener{
        private final PullToRefreshLayout mPullToRefreshLayout;
        private final EventDispatcher mEventDispatcher;

        public PullToRefreshEventEmitter(PullToRefreshLayout pullToRefreshLayout, ThemedReactContext reactContext){
            mPullToRefreshLayout = pullToRefreshLayout;
            // The dispatcher is looked up once and reused for every refresh.
            mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        }

        @Override
        public void onRefresh(String type){
            // The layout's id is read at dispatch time and becomes the event's target.
            mEventDispatcher.dispatchEvent(
                    new RefreshEvent(mPullToRefreshLayout.getId(), type));
        }
    }
}
