/*
 * Sends a topPullToRefresh event to JavaScript whose payload holds a type string, either refresh
 * or loadMore, naming which action was requested.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class RefreshEvent extends Event<RefreshEvent> {

    public static final String TYPE_FRESH = "refresh";
    public static final String TYPE_LOADMORE = "loadMore";

    public RefreshEvent(int viewId , String type){
        super(viewId);
        this.mtype = type;
    }
    public static final String EVENT_NAME = "topPullToRefresh";
    private static final String TYPE = "type";
    /**
     * The field initializer runs before the constructor body, so the type passed to the
     * constructor always replaces this refresh default, even when it is null.
     */
    private String mtype = TYPE_FRESH;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {

        WritableMap event = Arguments.createMap();
        event.putString(TYPE,mtype);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
