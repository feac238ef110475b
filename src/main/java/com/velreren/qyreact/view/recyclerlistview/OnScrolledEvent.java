/*
 * Delivers a scroll update to JavaScript as an onScrolled event whose payload is a map the caller
 * builds in advance.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnScrolledEvent extends Event<OnScrolledEvent> {
    public static final String EVENT_NAME = "onScrolled";
    private WritableMap mParam;

    public OnScrolledEvent(int viewId, WritableMap param) {
        super(viewId);
        mParam = param;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }


    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The caller's map is sent as is, and nothing is added here, so JavaScript receives
        // exactly the keys the caller set.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mParam);
    }
}
