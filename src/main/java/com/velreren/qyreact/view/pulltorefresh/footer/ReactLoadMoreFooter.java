/*
 * A React Native footer view that turns pull-to-refresh state callbacks into load-more status
 * events. Each state callback maps to a status code from 0 to 3 and passes through
 * notifyLoadMoreStatusChanged, which drops repeats, so JS sees only transitions. reset and onPull
 * send nothing. Width follows the parent's spec while height is fixed.
 */
package com.velreren.qyreact.view.pulltorefresh.footer;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.velreren.qyreact.view.pulltorefresh.IPullToRefresh;

public class ReactLoadMoreFooter extends ReactViewGroup implements IPullToRefresh {

    private final EventDispatcher mEventDispatcher;
    private static final int PULL_TO_LOADMORE = 0;
    private static final int RELEASE_TO_LOADMORE = 1;
    private static final int LOADING = 2;
    private static final int LOADMORE_FINISH = 3;
    /**
     * -1 matches no status code, so the first notification always goes out.
     */
    private int mLastStatus = -1;

    public ReactLoadMoreFooter(Context context) {
        super(context);
        // Casts the context to ReactContext, which holds because the manager builds this view from
        // a ThemedReactContext. The dispatcher is looked up once and reused for every event.
        ReactContext reactContext = (ReactContext) getContext();
        mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to 180 pixels whatever the height spec says; for example a 1080-wide
        // spec gives 1080 x 180.
        setMeasuredDimension(width, 180);
    }

    @Override
    public void pullToRefresh() {
        notifyLoadMoreStatusChanged(PULL_TO_LOADMORE);
    }

    @Override
    public void releaseToRefresh() {
        notifyLoadMoreStatusChanged(RELEASE_TO_LOADMORE);
    }

    @Override
    public void reset() {

    }

    @Override
    public void refreshing() {
        notifyLoadMoreStatusChanged(LOADING);
    }

    @Override
    public void finishRefresh() {
        notifyLoadMoreStatusChanged(LOADMORE_FINISH);
    }

    @Override
    public void onPull(float percent) {

    }

    /**
     * 加载更多状态
     * @param status 0：上拉加载更多, 1:松手加载更多, 2:正在加载更多, 3：加载更多完成
     */
    public void notifyLoadMoreStatusChanged(int status) {
        // Example: the calls 0, 0, 1, 1, 2 dispatch only 0, 1 and 2.
        if (status == mLastStatus) {
            return;
        }
        // The view id serves as the React tag that routes the event to this component. mLastStatus
        // is updated only after the event has been dispatched.
        mEventDispatcher.dispatchEvent(new PullToLoadMoreEvent(getId(), status));
        mLastStatus = status;
    }

}
