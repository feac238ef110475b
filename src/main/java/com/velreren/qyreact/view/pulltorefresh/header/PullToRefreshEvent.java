/*
 * Reports a refresh-header status to JavaScript as an onHeaderRefresh event with one integer under
 * refreshStatus. ReactRefreshHeader creates one only when the status differs from the last one it
 * sent, so JavaScript sees the codes 0 pull, 1 release, 2 refreshing and 3 finish as transitions.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullToRefreshEvent extends Event<PullToRefreshEvent> {
    public static final String ON_REFRESH = "onHeaderRefresh";
    public static final String REFRESH_STATUS = "refreshStatus";
    private final int mRefreshStatus;

    public PullToRefreshEvent(int mReactTag, int status) {
        super(mReactTag);
        this.mRefreshStatus = status;
    }

    @Override
    public String getEventName() {
        return ON_REFRESH;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        map.putInt(REFRESH_STATUS, mRefreshStatus);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
