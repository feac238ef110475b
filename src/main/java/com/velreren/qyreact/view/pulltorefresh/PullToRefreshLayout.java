/*
 * Implements pull-to-refresh and pull-up-to-load-more for a React Native view group by scrolling
 * the whole layout. A negative scrollY reveals a header laid out above the top edge, and a
 * positive one reveals a footer laid out below the bottom edge. Moves are intercepted once the
 * layout is already pulled down, or when the scrollable child sits at its top or bottom edge.
 * onTouchEvent then drags the layout and drives the PullState machine through onStatusChanged. On
 * release it animates with the shared Scroller and reports "refresh" or "loadMore" to the
 * OnRefreshListener, while startRefresh and stopRefresh enter and leave the refreshing state from
 * code and scroll changes go to JavaScript as ScrollEvents.
 */
package com.velreren.qyreact.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.OnScrollDispatchHelper;
import com.facebook.react.views.scroll.ScrollEvent;
import com.facebook.react.views.scroll.ScrollEventType;
import com.facebook.react.views.view.ReactViewGroup;
import com.velreren.qyreact.view.pulltorefresh.header.ReactRefreshHeader;

/**
 * 下拉刷新的Layout
 */
public class PullToRefreshLayout extends ReactViewGroup {

    /**
     * Length in milliseconds of every Scroller animation started by smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 300; // scroll back duration

    /**
     * Filters scroll changes so onScrollChanged sends a ScrollEvent only when this helper reports
     * that one is due.
     */
    private final OnScrollDispatchHelper mOnScrollDispatchHelper = new OnScrollDispatchHelper();

    /**
     * Minimum finger travel in pixels from the down position before a move is intercepted as a
     * pull.
     */
    private int mTouchSlop; // touch slop

    /**
     * Y of the previous event; onTouchEvent takes each drag step as the difference from it.
     */
    private int mLastY;  // last touch y
    /**
     * Y of ACTION_DOWN; onInterceptTouchEvent compares total travel from it against mTouchSlop.
     */
    private int mStartY;  // touch down y

    private OnRefreshListener mOnRefreshListener;
    private ViewGroup mScrollableView; // the view which could be scrolled
    /**
     * Nearest ScrollView or NestedScrollView ancestor, found again on each layout; it must also be
     * at its edge for isAtTopPosition and isAtBottomPosition to return true.
     */
    private ViewGroup mVerticalScrollableParent; // this layout's vertical scrollable parent
    private Scroller mScroller; // show a smooth animation to scroll back

    private IPullToRefresh mHeaderView;
    private IPullToRefresh mFooterView;
    /**
     * One state shared by header and footer; while it is REFRESHING, drag handling does not change
     * it until stopRefresh or a new status is set.
     */
    private PullState mCurrentStatus = PullState.PULL_TO_REFRESH;
    /**
     * Measured header and footer heights, recomputed in layoutHeaderView; they set both the
     * release threshold and where a running refresh holds the scroll position.
     */
    private int mHeaderHeight = 0;
    private int mFooterHeight = 0;

    /**
     * Pixel offset added to the header's top and bottom so it can sit lower than the layout's top
     * edge.
     */
    private int mHeaderTop = 0;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScroller = new Scroller(context, new DecelerateInterpolator());
    }

    public void setHeaderView(IPullToRefresh headerView){
        mHeaderView = headerView;
    }

    public void setFooterView(IPullToRefresh footerView){
        mFooterView = footerView;
    }

    public void setScrollableView(ViewGroup scrollableView){
        mScrollableView = scrollableView;
    }

    public void setHeaderTop(int top){
        // Only a changed value triggers a relayout, so repeated prop updates with the same value
        // do nothing.
        if(mHeaderTop != top){
            mHeaderTop = top;
            requestLayout();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The event carries the scrollable view's width and header-plus-scrollable height as
        // content size, plus this layout's own width and height.
        if (mOnScrollDispatchHelper.onScrollChanged(l, t)) {
            int width = mScrollableView.getWidth();
            // A null header adds 0 to the content height.
            int height = (mHeaderView != null ? ((View)mHeaderView).getHeight() : 0) + mScrollableView.getHeight();
            // Requires the view's context to be a ReactContext.
            UIManagerModule uiManagerModule = ((ReactContext) getContext()).getNativeModule(UIManagerModule.class);
            uiManagerModule.getEventDispatcher().dispatchEvent(
                    ScrollEvent.obtain(
                            getId(),
                            ScrollEventType.SCROLL,
                            getScrollX(),
                            getScrollY(),
                            width,
                            height,
                            getWidth(),
                            getHeight()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Used for XML inflation: one child must be a ScrollView or NestedScrollView, two children
        // mean header first and scrollable second, and any other count or type throws.
        if (getChildCount() > 2) {
            throw new RuntimeException("can only contains 2 children");
        } else if (getChildCount() < 1) {
            throw new RuntimeException("there are no children in PullToRefreshLayout");
        }else if(getChildCount() == 1){
            View childView = getChildAt(0);
            if (childView instanceof ScrollView || childView instanceof NestedScrollView) {
                mScrollableView = (ViewGroup) childView;
            } else {
                throw new UnsupportedOperationException("ScrollableView is not a ScrollView/NestedScrollView so can't addView");
            }
        } else if (getChildCount() == 2) {
            View childView1 = getChildAt(0);
            View childView2 = getChildAt(1);
            if (childView1 instanceof IPullToRefresh) {
                mHeaderView = (ReactRefreshHeader) childView1;
            } else {
                throw new UnsupportedOperationException("Header View must implement IPullToRefresh");
            }
            if (childView2 instanceof ScrollView || childView2 instanceof NestedScrollView) {
                mScrollableView = (ViewGroup) childView2;
            } else {
                throw new UnsupportedOperationException("ScrollableView is not a ScrollView/NestedScrollView so can't addView");
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A negative scrollY means the header is already partly shown, so every event is taken by
        // this layout instead of the child.
        if (getScrollY() >= 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int curY = (int) ev.getY();
                    // Travel is measured from the down point, not the last move, so a slow drag
                    // still adds up to the slop.
                    int dy = curY - mStartY;
                    mLastY = curY;

                    //判断是否允许拦截
                    if (mHeaderView != null && isAtTopPosition() && dy > mTouchSlop) {
                        // With a header, the child at its top and a slop of 8, a 10 px downward
                        // travel claims the gesture and asks ancestors to stop intercepting it.
                        requestDisallowInterceptTouchEvent();
                        return true;
                    } else if (mFooterView != null && isAtBottomPosition() && dy < -mTouchSlop) {
                        // Mirror case for the footer: an upward travel beyond the slop while the
                        // child is at its bottom.
                        requestDisallowInterceptTouchEvent();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Both anchors restart here so the next move is measured from this touch.
                    mStartY = mLastY = (int) ev.getY();
                    break;
            }

            // Otherwise ReactViewGroup's own interception decides.
            return super.onInterceptTouchEvent(ev);
        } else {
            //已经下拉时直接拦截
            return true;
        }
    }

    //禁止父容器拦截后续触摸事件
    private void requestDisallowInterceptTouchEvent() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dy;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Step since the last event; positive when the finger moves down.
                dy = (int) (ev.getY() - mLastY);

                //判断一下子view是否处于滑动的位置，做相对应的效果。
                if (isAtTopPosition() && getScrollY() <= 0) {
                    // the first view is showing
                    // 下拉距离超过Header的总高度，松开即可刷新
                    if (getScrollY() < 0 && Math.abs(getScrollY()) > mHeaderHeight) {
                        // With a 120 px header, scrollY -130 passes the threshold and the state
                        // becomes RELEASE_TO_REFRESH unless a refresh is already running.
                        if (mCurrentStatus != PullState.REFRESHING) {
                            onStatusChanged(mHeaderView,PullState.RELEASE_TO_REFRESH);
                        }
                    } else if (mCurrentStatus != PullState.REFRESHING) {
                        // 下拉刷新
                        onStatusChanged(mHeaderView, PullState.PULL_TO_REFRESH);
                    }
                    if(mHeaderView != null) {
                        // Reports the pixels revealed so far, taken before this step's scroll is
                        // applied.
                        mHeaderView.onPull(-getScrollY());
                    }
                    // The step is damped to 80% and inverted, because a negative scroll reveals
                    // the header: a 10 px downward move gives a scroll of -8.
                    pullDownWhileMoving((int)(-dy * 0.8));
                }
                // isAtBottomPosition is never true for a RecyclerView, so this footer branch only
                // runs for other scrollable children.
                if (isAtBottomPosition() && getScrollY() >= 0) {
                    // the last view is showing
                    int scrollViewHeight = mScrollableView.getBottom();
                    // With height 1000, child bottom 1000 and a 100 px footer, scrollY 120 gives
                    // 120 > 100 and arms loading.
                    if (getScrollY() + getHeight() - scrollViewHeight > mFooterHeight) {
                        //说明上拉加载超过加载高度可以加载
                        if (mCurrentStatus != PullState.REFRESHING) {
                            onStatusChanged(mFooterView, PullState.RELEASE_TO_REFRESH);
                        }
                    } else if (mCurrentStatus != PullState.REFRESHING) {
                        // 上拉刷新
                        onStatusChanged(mFooterView, PullState.PULL_TO_REFRESH);
                    }
                    // Unlike the pull-down path, this step has no clamp at zero.
                    pullUpWhileMoving((int)(-dy * 0.8));
                }

                // The anchor moves only after both branches have used the previous value.
                mLastY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_DOWN:
                mStartY = mLastY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                int scrollY = getScrollY();
                // The release action depends on the state the drag left behind.
                switch (mCurrentStatus) {
                    case REFRESHING:
                        if(scrollY < 0) {
                            // smoothScrollTo takes a delta, so this ends at scrollY =
                            // -mHeaderHeight: from -200 with a 120 px header it scrolls 80 px back
                            // and keeps the header fully shown.
                            smoothScrollTo(-getScrollY() - mHeaderHeight);
                        } else if(scrollY + getHeight() > mScrollableView.getBottom()) {
                            // Ends at child bottom + footer height - layout height, leaving the
                            // footer visible: 1000 + 100 - 1000 = 100.
                            smoothScrollTo(mScrollableView.getBottom() + mFooterHeight - getHeight() - getScrollY());
                        }
                        break;
                    case RELEASE_TO_REFRESH:
                        if(scrollY < 0) {
                            smoothScrollTo(-getScrollY() - mHeaderHeight);
                            // The listener is told before the state and header switch to
                            // REFRESHING.
                            mOnRefreshListener.onRefresh("refresh");
                            onStatusChanged(mHeaderView,PullState.REFRESHING);
                        }else if(scrollY + getHeight() > mScrollableView.getBottom()) {      //处理上拉加载事件。
                            smoothScrollTo(mScrollableView.getBottom() + mFooterHeight - getHeight() - getScrollY());
                            // Same order for the footer, reported as loadMore.
                            mOnRefreshListener.onRefresh("loadMore");
                            onStatusChanged(mFooterView, PullState.REFRESHING);
                        }
                        break;
                    case PULL_TO_REFRESH:
                    case REFRESH_FINISH:
                        // A pull that did not pass the threshold, or a release after a finish,
                        // just scrolls back to zero.
                        resetStatus();
                        break;
                    default:
                        break;
                }
                break;
        }

        // Consumes every event so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void startRefresh(){
        // A scrollY that is not positive shows the header, so that is the view notified; otherwise
        // the footer is.
        if(getScrollY() <= 0){
            startRefresh(mHeaderView);
        }else{
            startRefresh(mFooterView);
        }
    }

    /**
     * Resets the list to its top if needed, then in a posted runnable animates to scrollY =
     * -mHeaderHeight, reports "refresh" and marks headerOrFooter as REFRESHING.
     */
    public void startRefresh(final IPullToRefresh headerOrFooter){

        if(!isAtTopPosition() && mScrollableView != null){
            // Scrolls the child's content to its top so the revealed header sits directly above
            // the first content.
            mScrollableView.scrollTo(0, 0);
        }

        // Skipped while a refresh is already running.
        if(mCurrentStatus != PullState.REFRESHING) {
            post(new Runnable() {
                @Override
                public void run() {
                    //通过Scroller的方式滚动显示Header
                    smoothScrollTo(-getScrollY() - mHeaderHeight );
                    // Without a listener the scroll still runs, but neither the event nor the
                    // REFRESHING state change happens.
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh("refresh");
                        onStatusChanged(headerOrFooter, PullState.REFRESHING);
                    }
                }
            });
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame advances the Scroller; postInvalidate schedules the next frame until the
        // animation finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 重置
     */
    private void resetStatus() {
        // A delta of -scrollY returns the layout to 0 whether the header or the footer was shown.
        smoothScrollTo(-getScrollY());
    }

    /**
     * 平滑移动一定的距离
     * @param endY scroller的y轴偏移位置
     */
    private void smoothScrollTo(int endY) {
        // startScroll gets a relative distance, so callers pass target minus current scrollY.
        mScroller.startScroll(0, getScrollY(), 0, endY, SCROLL_DURATION);
        postInvalidate();
        // In ReactPullToRefreshLayout this also posts an explicit measure and layout pass.
        requestLayout();
    }

    /**
     * 当下拉的过程中
     * @param dy 滚动的距离
     */
    private void pullDownWhileMoving(int dy){
        //只有向下滑动时移动
        if(getScrollY() <= 0&&( getScrollY() + dy) <= 0){
            // Moves only while the result stays at or below zero; scrollY -5 with a step of +8
            // would reach +3, so the else branch pins it to 0.
            scrollBy(0, dy);
        }else{
            scrollTo(0,0);
        }
    }

    /**
     * 当上拉的过程中
     * @param dy 滚动的距离
     */
    private void pullUpWhileMoving(int dy){
        // Scrolls by the damped step in either direction.
        scrollBy(0,dy);
    }

    //判断列表是否处于顶部
    private boolean isAtTopPosition() {
        if (mScrollableView != null) {
            // A RecyclerView is at its top when item 0 is the first visible one and its view's top
            // is not above the list; other layout managers give false.
            if (mScrollableView instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) mScrollableView;
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    View firstVisibleItem = rv.getChildAt(0);
                    return (llm.findFirstVisibleItemPosition() == 0 && firstVisibleItem != null && firstVisibleItem.getTop() >= 0);
                }
            } else {
                // Other scrollables must be at scroll 0, and so must any vertical scrolling
                // ancestor.
                return mScrollableView.getScrollY() <= 0 && (mVerticalScrollableParent == null || mVerticalScrollableParent.getScrollY() <= 0);
            }
        }
        return false;
    }

    //判断列表是否处于底部
    private boolean isAtBottomPosition() {
        // A RecyclerView child never counts as at the bottom.
        return mScrollableView != null && !(mScrollableView instanceof RecyclerView) &&
                (isAtBottom(mScrollableView) && (mVerticalScrollableParent == null || isAtBottom(mVerticalScrollableParent)));
    }

    private boolean isAtBottom(ViewGroup scrollableView){
        boolean result = false;
        if(scrollableView != null) {
            int count = scrollableView.getChildCount();
            // An empty container counts as at the bottom.
            if (count == 0) {
                result = true;
            } else {
                View lastChild = scrollableView.getChildAt(count - 1);
                // Height 800, scrollY 400 and a last child bottom of 1200 give 0, so the view
                // counts as at the bottom.
                result = scrollableView.getHeight() + scrollableView.getScrollY() - lastChild.getBottom() >= 0;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Header and footer are placed outside the layout's bounds, where scrolling reveals them.
        layoutHeaderView(l,t,r,b);
        if(mScrollableView != null) {
            // The scrollable child spans 0 to b; other children are not repositioned here.
            mScrollableView.layout(l, 0, r, b);
        }
        // Found again on every layout so a move under another ancestor is picked up.
        findScrollableParent();

    }

    void layoutHeaderView(int l, int t, int r, int b){
        // Heights come from the last measure pass; a header that is not a ViewGroup counts as 0
        // and is not laid out.
        mHeaderHeight = getBottomViewHeight(mHeaderView);

        // A 120 px header with mHeaderTop 0 spans -120 to 0; with mHeaderTop 30 it spans -90 to
        // 30.
        if(mHeaderView != null && mHeaderView instanceof ViewGroup) {
            ((ViewGroup) mHeaderView).layout(l, -mHeaderHeight + mHeaderTop, r, mHeaderTop);
        }

        mFooterHeight = getBottomViewHeight(mFooterView);

        // The footer sits directly below the bottom edge b.
        if(mFooterView != null && mFooterView instanceof ViewGroup) {
            ((ViewGroup) mFooterView).layout(l, b, r, b + mFooterHeight);
        }
    }

    /*
     * 向上找有效的竖向父容器
     */
    private void findScrollableParent() {
        ViewParent parent = this.getParent();
        // The nearest ScrollView or NestedScrollView wins; a HorizontalScrollView reached first
        // ends the search and leaves the previous value in place.
        while (parent != null) {
            if (parent instanceof ScrollView) {
                mVerticalScrollableParent = (ScrollView) parent;
                return;
            } else if (parent instanceof NestedScrollView) {
                mVerticalScrollableParent = (NestedScrollView) parent;
                return;
            } else if (parent instanceof HorizontalScrollView) {
                return;
            }
            parent = parent.getParent();
        }
        // Reached only when no ancestor matched.
        mVerticalScrollableParent = null;
    }

    private int getBottomViewHeight(IPullToRefresh view){
        if (view != null) {
            if(view instanceof ViewGroup) {
                return ((ViewGroup)view).getMeasuredHeight();
            }
        }
        return 0;
    }

    public void stopRefresh(){
        // Only a negative scrollY picks the header; zero or positive picks the footer.
        if(getScrollY() < 0){
            stopRefresh(mHeaderView);
        }else{
            stopRefresh(mFooterView);
        }
    }

    public void stopRefresh(final IPullToRefresh refreshView) {
        // REFRESH_FINISH is set at once and the scroll back to 0 runs 100 ms later; a release in
        // between is handled as a reset by onTouchEvent.
        onStatusChanged(refreshView,PullState.REFRESH_FINISH);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //reset the status
                resetStatus();
            }
        }, 100);
    }

    private void onStatusChanged(IPullToRefresh refreshView,PullState state){
        // The state is stored even when refreshView is null, so the touch logic still advances
        // without a header or footer.
        mCurrentStatus = state;

        if(refreshView == null){
            return;
        }

        switch (state){
            case PULL_TO_REFRESH:
                refreshView.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                refreshView.releaseToRefresh();
                break;
            case REFRESHING:
                refreshView.refreshing();
                break;
            case REFRESH_FINISH:
                refreshView.finishRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * the refresh status
     */
    private enum PullState {
        REFRESHING, // 正在刷新
        PULL_TO_REFRESH, // 拉动中
        RELEASE_TO_REFRESH, // 释放刷新
        REFRESH_FINISH //刷新完成

    }

    /**
     * operator when refresh or load more
     */
    public interface OnRefreshListener {
        //@param type 与Javascript的类型一致 refresh(头部) loadMore(底部)
        void onRefresh(String type);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }
}
