/*
 * Carries a whole-number pull distance from the refresh header to JavaScript as an onPull event,
 * with the value under the onPullDistance key. ReactRefreshHeader.onPull builds one for every pull
 * update.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullDistanceEvent extends Event<PullDistanceEvent> {
    public static final String ON_PULL = "onPull";
    public static final String ON_PULL_DISTANCE = "onPullDistance";

    /**
     * ReactRefreshHeader.onPull casts the float to int before passing it in, so the fraction is
     * dropped, e.g. 37.9 becomes 37.
     */
    public final int mDistance;

    public PullDistanceEvent(int viewId, int distance) {
        super(viewId);
        this.mDistance = distance;
    }

    @Override
    public String getEventName() {
        return ON_PULL;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        map.putInt(ON_PULL_DISTANCE, mDistance);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
