/*
 * RecyclerView with pull-to-refresh and load-more, preset with a vertical list, a white
 * background, a CommonHeadView header and a CommonLoadMoreView footer. The adapter given to the
 * parent is a HeaderAndFooterWrapper. The overridden setAdapter and getAdapter only swap and read
 * its inner adapter, so header views added through addHeaderView stay when the data adapter
 * changes. canPullDown decides when a downward drag may start a refresh, with a separate rule for
 * the empty state.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

public class CommonPtrRecyclerView extends PtrSimpleRecyclerView {
    private LoadMoreHelper refreshHelper;
    /**
     * False by default, so an empty list cannot be pulled down until
     * setCanPullDownAtEmptyView(true) is called.
     */
    private boolean canPullDownAtEmpty;
    private HeaderAndFooterWrapper wrapperAdapter;

    public CommonPtrRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public CommonPtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonPtrRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommonPtrRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        refreshHelper = new LoadMoreHelper(this);
        // Placeholder inner adapter that reports zero items, so the wrapper can be attached before
        // a real adapter is set.
        wrapperAdapter = new HeaderAndFooterWrapper(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // Calls super.setAdapter directly, since this class's setAdapter only replaces the inner
        // adapter. Change animations are then turned off; the cast needs the content view's item
        // animator to be a SimpleItemAnimator.
        super.setAdapter(wrapperAdapter);
        ((SimpleItemAnimator) contentView.getItemAnimator()).setSupportsChangeAnimations(false);
        setRefreshView(new CommonHeadView(context));
        setLoadView(new CommonLoadMoreView(context));
    }

    public void setRefreshing(boolean showFooter) {
        // The flag is passed to LoadMoreHelper as whether more data exists.
        refreshHelper.updateHasMore(showFooter);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        wrapperAdapter.setInnerAdapter(adapter);
    }


    public void setCanPullDownAtEmptyView(boolean canPullDownAtEmpty) {
        this.canPullDownAtEmpty = canPullDownAtEmpty;
    }

    public RecyclerView.Adapter getAdapter() {
        return wrapperAdapter.getInnerAdapter();
    }

    public HeaderAndFooterWrapper getWrapperAdapter() {
        return wrapperAdapter;
    }

    public void addHeaderView(View header) {
        wrapperAdapter.addHeaderView(header);
    }

    public int getHeaderViewsCount() {

        return wrapperAdapter == null ? 0 : wrapperAdapter.getHeadersCount();
    }

    public int getFooterViewsCount() {
        return wrapperAdapter == null ? 0 : wrapperAdapter.getFootersCount();
    }


    public void scrollToPosition(int position) {
        int targetPos = position;
        // Clamps only the upper end, to the last position of the wrapper. Example: a count of 10
        // and a request for 15 scroll to 9. An empty wrapper gives -1.
        if (position >= wrapperAdapter.getItemCount()) {
            targetPos = wrapperAdapter.getItemCount() - 1;
        }
        // The cast relies on the LinearLayoutManager set in init.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getContentView().getLayoutManager();
        layoutManager.scrollToPositionWithOffset(targetPos, 0);
    }

    public boolean isTopVisible() {
        // True only when a first child exists, adapter position 0 is the first visible item, and
        // that child's top is not above the list's top edge.
        View firstChild = contentView.getChildAt(0);
        return firstChild != null
                && getFirstVisiblePosition() == 0
                && (firstChild.getTop() >= 0);
    }

    @Override
    protected boolean canPullDown() {
        boolean result;
        if (contentView != null && refreshView != null && !isEmpty()) {
            // At rest, a pull is allowed only when pull-refresh is enabled, the list is at its top
            // and the refresh header's top is not below the content's top. Once the pull has moved
            // off the start position, the result is true so the drag already in progress
            // continues.
            if (indicator.isInStartPosition()) {
                boolean isRefreshTopFixedAbove = refreshView.getTop() <= contentView.getTop();
                result = pullRefreshEnable && isTopVisible() && isRefreshTopFixedAbove;
            } else {
                result = true;
            }
        } else if (contentView != null && refreshView != null && isEmpty()) {
            // For the state where isEmpty() is true, pulling down also needs
            // setCanPullDownAtEmptyView(true).
            result = canPullDownAtEmpty && pullRefreshEnable ? true : false;
        } else {
            // With no content view or no refresh view, pulling down is never allowed.
            result = false;
        }
        return result;
    }

    /**
     * 设置下拉刷新动画，加载更多动画的颜色
     *
     * @param colorRes
     */
    @Override
    public void setAnimColor(int colorRes) {
        // The color goes only to a header or footer of the common types; other refresh or load
        // views are left unchanged.
        if (refreshView instanceof CommonHeadView) {
            ((CommonHeadView) refreshView).setAnimColor(colorRes);
        }
        if (loadView instanceof CommonLoadMoreView) {
            ((CommonLoadMoreView) loadView).setAnimColor(colorRes);
        }
    }
}
