/*
 * Adapts PullToRefreshLayout to children added by React Native. addView picks each child's role
 * from its index and type: index 0 gives a scrollable view or a header, index 1 a scrollable view
 * or a footer, and index 2 a footer. Every requestLayout also posts measureAndLayout, which
 * measures and lays out the layout at its current size and positions the header and footer again.
 * Each intercepted gesture is reported to React through NativeGestureUtil.
 */
package com.velreren.qyreact.view.pulltorefresh;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.NativeGestureUtil;

public class ReactPullToRefreshLayout extends PullToRefreshLayout {

    public ReactPullToRefreshLayout(ReactContext context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the parent takes the gesture, React is told a native gesture started so JavaScript
        // touch handlers are cancelled.
        boolean result = super.onInterceptTouchEvent(event);
        if (result) {
            NativeGestureUtil.notifyNativeGestureStarted(this, event);
        }
        return result;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is added before the check, so a fourth child is already in place when the
        // exception is thrown.
        super.addView(child, index, params);
        if (getChildCount() > 3) {
            throw new UnsupportedOperationException("can only contains 3 children");
        }
        // At index 0 a ScrollView, NestedScrollView or RecyclerView becomes the scrollable view
        // and an IPullToRefresh becomes the header; any other type throws.
        if (index == 0) {
            //第一个位置：实现IPullToRefresh的Header或可滚动的View
            if (child instanceof ScrollView || child instanceof NestedScrollView
                    || child instanceof RecyclerView || child instanceof IPullToRefresh) {
                if (child instanceof ScrollView) {
                    setScrollableView((ScrollView) child);
                }
                if (child instanceof NestedScrollView) {
                    setScrollableView((NestedScrollView) child);
                }
                if (child instanceof RecyclerView) {
                    setScrollableView((ViewGroup) child);
                }
                if (child instanceof IPullToRefresh) {
                    setHeaderView((IPullToRefresh) child);
                }
            } else {
                throw new UnsupportedOperationException("Header View must implement IPullToRefresh");
            }
        }
        // Index 1 accepts the same scrollable types, but an IPullToRefresh here is taken as the
        // footer, which fits a list added without a header.
        if (index == 1) {
            if (child instanceof ScrollView || child instanceof NestedScrollView
                    || child instanceof RecyclerView || child instanceof IPullToRefresh) {
                if (child instanceof ScrollView) {
                    setScrollableView((ScrollView) child);
                }
                if (child instanceof NestedScrollView) {
                    setScrollableView((NestedScrollView) child);
                }
                if (child instanceof RecyclerView) {
                    setScrollableView((ViewGroup) child);
                }
                if (child instanceof IPullToRefresh) {
                    setFooterView((IPullToRefresh) child);
                }
            } else {
                throw new UnsupportedOperationException("ScrollableView is not a ScrollView so can't addView");
            }
        }
        // Index 2 only assigns a footer; a child of another type is kept without a role.
        if (index == 2) {
            if (child instanceof IPullToRefresh) {
                setFooterView((IPullToRefresh) child);
            }
        }
    }

    private final Runnable measureAndLayout = new Runnable(){
        @Override
        public void run() {
            // Measures at exactly the current size, so children get measured heights without
            // waiting for a parent pass.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout( getLeft(), getTop(), getRight(), getBottom());
            // Positions header and footer once more from the heights just measured.
            layoutHeaderView(getLeft(),getTop(),getRight(),getBottom());

        }
    };

    @Override
    public void requestLayout(){
        // smoothScrollTo and setHeaderTop reach this through requestLayout, so each of their calls
        // posts one more explicit measure and layout pass.
        super.requestLayout();
        //重新measure并layout所有子View
        post(measureAndLayout);
    }

    @Override
    public void stopRefresh() {
        // Keeps the base choice of header when scrollY is negative and footer otherwise.
        super.stopRefresh();

    }
}
