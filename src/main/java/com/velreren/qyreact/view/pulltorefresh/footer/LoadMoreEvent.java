/*
 * Defines a React Native event that tells the JS side a load-more was triggered for the view with
 * the given tag; it carries an empty payload.
 */
package com.velreren.qyreact.view.pulltorefresh.footer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadMoreEvent extends Event<LoadMoreEvent> {

    public static final String EVENT_NAME = "bottomPullToLoadMore";

    public LoadMoreEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public short getCoalescingKey() {
        // Default coalescing is left on, so pending events of this type for one view share key 0
        // and may be merged into one.
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
