/*
 * Signals JavaScript that the list has reached its end, using an onEndReached event with an empty
 * payload; the view id identifies which list sent it.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnEndReachEvent extends Event<OnEndReachEvent> {
    public static final String EVENT_NAME = "onEndReached";

    public OnEndReachEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload stays empty, and the event name carries the whole meaning.
        WritableMap event = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

}
