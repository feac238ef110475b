/*
 * Registers the footer as the native view ReactLoadMoreFooter and creates each instance from the
 * themed context. It also exports onFooterLoadMore as a direct event, so a JS prop of that name
 * receives the PullToLoadMoreEvent payloads.
 */
package com.velreren.qyreact.view.pulltorefresh.footer;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class ReactLoadMoreFooterManager extends ViewGroupManager<ReactLoadMoreFooter> {

    private static final String NAME = "ReactLoadMoreFooter";
    private static final String REGISTRATION_NAME = "registrationName";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ReactLoadMoreFooter createViewInstance(ThemedReactContext reactContext) {
        return new ReactLoadMoreFooter(reactContext);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // A direct event goes only to the emitting view, without bubbling. The registration name
        // is the JS prop that receives it.
        return MapBuilder.builder()
                .put(PullToLoadMoreEvent.ON_LOAD_MORE, MapBuilder.of(REGISTRATION_NAME, PullToLoadMoreEvent.ON_LOAD_MORE))
                .build();
    }
}
