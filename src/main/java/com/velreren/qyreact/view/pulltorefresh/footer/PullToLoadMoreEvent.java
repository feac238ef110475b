/*
 * Carries a footer load-more status code from native code to JS. The footer view creates one for
 * each status change, and dispatch sends the status as a map under the loadMoreStatus key,
 * addressed to the view tag.
 */
package com.velreren.qyreact.view.pulltorefresh.footer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullToLoadMoreEvent extends Event<PullToLoadMoreEvent>{

    /**
     * A code from 0 to 3, passed as is from ReactLoadMoreFooter.
     */
    private final int mLoadMoreStatus;
    public static final String LOAD_MORE_STATUS = "loadMoreStatus";
    public static final String ON_LOAD_MORE = "onFooterLoadMore";

    public PullToLoadMoreEvent(int viewTag, int loadMoreStatus) {
        super(viewTag);
        mLoadMoreStatus = loadMoreStatus;
    }

    @Override
    public String getEventName() {
        // This literal must stay equal to ON_LOAD_MORE, which the manager exports as the
        // registration name; otherwise JS gets no handler for it.
        return "onFooterLoadMore";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap map = Arguments.createMap();
        map.putInt(LOAD_MORE_STATUS, mLoadMoreStatus);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
    }
}
