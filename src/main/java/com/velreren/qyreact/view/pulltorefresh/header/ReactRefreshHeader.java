/*
 * A React view group that acts as a pull-to-refresh header: the owning container calls the
 * IPullToRefresh callbacks, and the header turns each call into an event for JavaScript. Status
 * callbacks go through notifyRefreshStatusChanged, which drops repeats, while onPull sends every
 * distance update. The event dispatcher is fetched once from the UIManagerModule when the view is
 * constructed.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.velreren.qyreact.view.pulltorefresh.IPullToRefresh;

public class ReactRefreshHeader extends ReactViewGroup implements IPullToRefresh {

    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int REFRESH_FINISH = 3;
    /**
     * Starts at -1, outside the 0–3 codes, so the first status reported is sent whatever its
     * value.
     */
    private int mLastStatus = -1;

    private final EventDispatcher mEventDispatcher;

    public ReactRefreshHeader(Context context) {
        super(context);
        mEventDispatcher = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    /**
     * Suppresses repeats, e.g. pullToRefresh called on every move frame sends status 0 only once
     * until some other status is sent.
     */
    public void notifyRefreshStatusChanged(int status) {
        if (status != mLastStatus) {
            mEventDispatcher.dispatchEvent(new PullToRefreshEvent(getId(), status));
            mLastStatus = status;
        }
    }

    @Override
    public void pullToRefresh() {
        notifyRefreshStatusChanged(PULL_TO_REFRESH);
    }

    @Override
    public void releaseToRefresh() {
        notifyRefreshStatusChanged(RELEASE_TO_REFRESH);
    }

    @Override
    public void refreshing() {
        notifyRefreshStatusChanged(REFRESHING);
    }

    @Override
    public void reset() {

    }

    @Override
    public void finishRefresh() {
        notifyRefreshStatusChanged(REFRESH_FINISH);
    }

    @Override
    public void onPull(float pullDistance) {
        mEventDispatcher.dispatchEvent(new PullDistanceEvent(getId(), (int) pullDistance));
    }
}
