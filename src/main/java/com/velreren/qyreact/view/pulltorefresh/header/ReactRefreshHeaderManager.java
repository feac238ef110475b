/*
 * Registers the ReactRefreshHeader native component. It creates a ReactRefreshHeader for each
 * instance and exports the header's two direct events so JavaScript props can receive them.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class ReactRefreshHeaderManager extends ViewGroupManager<ReactRefreshHeader> {
    private static final String NAME = "ReactRefreshHeader";
    private static final String REGISTRATION_NAME = "registrationName";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected ReactRefreshHeader createViewInstance(ThemedReactContext themedReactContext) {
        return new ReactRefreshHeader(themedReactContext);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name is also its own registration name, so onHeaderRefresh and onPull reach
        // JavaScript props with exactly those names.
        return MapBuilder.builder()
                .put(PullToRefreshEvent.ON_REFRESH, MapBuilder.of(REGISTRATION_NAME, PullToRefreshEvent.ON_REFRESH))
                .put(PullDistanceEvent.ON_PULL, MapBuilder.of(REGISTRATION_NAME, PullDistanceEvent.ON_PULL))
                .build();
    }
}
