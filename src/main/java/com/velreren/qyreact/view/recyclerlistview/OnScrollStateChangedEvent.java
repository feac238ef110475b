/*
 * Forwards a list scroll-state change to JavaScript as an onScrollStateChanged event, with the new
 * state integer under the newState key.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnScrollStateChangedEvent extends Event<OnScrollStateChangedEvent> {

    public static final String EVENT_NAME = "onScrollStateChanged";
    /**
     * No range is checked, so whatever integer the caller passes is sent as given.
     */
    private int mNewState;

    public OnScrollStateChangedEvent(int viewId, int newState) {
        super(viewId);
        mNewState = newState;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt("newState", mNewState);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
