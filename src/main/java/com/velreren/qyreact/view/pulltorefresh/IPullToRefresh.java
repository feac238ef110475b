package com.velreren.qyreact.view.pulltorefresh;

/**
 * A refresh header or load-more footer of PullToRefreshLayout, told each state of the pull.
 */
public interface IPullToRefresh {
    void pullToRefresh();

    void releaseToRefresh();

    void refreshing();

    void finishRefresh();

    void reset();

    /**
     * @param distance how far the view has been pulled, in pixels
     */
    void onPull(float distance);
}
