/*
 * A vertical RecyclerView whose item views are not inflated but handed in as ReactCellView
 * children through addNewView and kept in a pool list, mRecycleViews. When RecyclerView needs a
 * new holder, the inner adapter takes a pooled cell of the same view type; failing that it
 * re-types the first pooled cell, and failing that it creates an empty cell. The item count comes
 * from mDataSize, which is passed to the adapter only once the pool holds at least one cell.
 * Optional sticky headers are drawn by HeaderItemDecoration, which uses the adapter as its header
 * source and takes header views from the same pool. A scroll listener finishes moveToPosition
 * jumps to items that were below the screen.
 */
package com.facebook.react.views.recyclerlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.events.NativeGestureUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类主要应用于数据较多的视图展示，Cell（黑盒）化处理
 * <p>
 * 试图的循环使用，最大限度的降低内存的使用
 */

public class ReactRecyclerView extends RecyclerView {

    /**
     * Created once in the constructor; it reaches back into this view's pool and default height
     * through its reference to this view.
     */
    private final ReactRecyclerAdapter mReactRecyclerAdapter;

    /**
     * Caps how many cells the pool accepts from addNewView, and is also the RecycledViewPool limit
     * per view type; a negative value makes addNewView throw.
     */
    private int mRecyclerSize;
    /**
     * Default cell height in pixels, given to any cell whose own height is not positive.
     */
    private int mCellViewHeight;
    /**
     * Held here so the count can be applied later, since updateRecyclerView passes it on only when
     * the pool is non-empty.
     */
    private int mDataSize;
    /**
     * Created lazily with capacity mRecyclerSize; the obtain and transform methods remove cells
     * from it, and recycleHeaderView puts cells back at the front.
     */
    private List<View> mRecycleViews;
    /**
     * Height per view type, recorded only from cells with a positive height; transformCellView
     * reads it, and a type never recorded yields 0 from SparseIntArray.get.
     */
    private SparseIntArray viewTypeCellHeight = new SparseIntArray();
    /**
     * Set by moveToPosition when the target lies below the visible range; ScrollEvent clears it on
     * the next scroll and aligns item mMovePos to the top.
     */
    private boolean mMoveState = false;
    private int mMovePos = 0;

    private HeaderItemDecoration mHeaderItemDecoration = null;

    private static String TAG = "ReactRecyclerView";

    public ReactRecyclerView(Context context) {
        super(context);

        this.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        this.setLayoutManager(linearLayoutManager);

        this.setItemAnimator(new NotAnimatedItemAnimator());

        mReactRecyclerAdapter = new ReactRecyclerAdapter(this);
        this.setAdapter(mReactRecyclerAdapter);

        // The listener keeps only a weak reference to this view, so its callback does nothing once
        // the view is gone.
        this.addOnScrollListener(new ScrollEvent(this));
    }

    /**
     * Only acts on a visible position, and converts it to a child index relative to the first
     * visible item, e.g. first visible 10 and pos 12 gives child 2. When the height differs it
     * rebinds everything with notifyDataSetChanged; the new height is not stored here.
     */
    public void setCellHeightByPos(int cellViewHeight, int pos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (pos >= firstItem && pos <= lastItem) {
            View mView = getChildAt(pos - firstItem);
            ReactCellView view = (ReactCellView) mView;
            int oldView = view.getHeight();
            if (oldView != cellViewHeight) {
                mReactRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }


    public boolean getMoveState() {
        return mMoveState;
    }

    public void setMoveState(boolean mMoveState) {
        this.mMoveState = mMoveState;
    }

    public int getMovePos() {
        return mMovePos;
    }

    public void setViewTypeInfo(ReadableMap viewTypeInfo) {
        mReactRecyclerAdapter.setViewTypeInfo(viewTypeInfo);
    }

    /**
     * The decoration is created and added only on the first call; later calls only replace the
     * adapter's header list.
     */
    public void setHeaderInfo(ReadableArray headerInfo) {
        mReactRecyclerAdapter.setHeaderInfo(headerInfo);

        if (mHeaderItemDecoration == null) {
            mHeaderItemDecoration = new HeaderItemDecoration(this, mReactRecyclerAdapter);
            addItemDecoration(mHeaderItemDecoration);
        }
    }

    /**
     * When RecyclerView takes over a gesture, React is told a native gesture started so that JS
     * touch handling can react to it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!super.onInterceptTouchEvent(ev)) {
            return false;
        }

        NativeGestureUtil.notifyNativeGestureStarted(this, ev);
        return true;
    }

    /**
     * For visible items 5..12: n=3 uses scrollToPosition, n=8 scrolls by the top of child 3 to
     * bring it to the top edge, and n=20 uses scrollToPosition and sets mMoveState so that
     * ScrollEvent aligns the item's top once the scroll is reported.
     */
    public void moveToPosition(int n) {

        mMovePos = n;

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            scrollToPosition(n);
        } else if (n <= lastItem) {
            View mView = getChildAt(n - firstItem);
            scrollBy(0, mView.getTop());
        } else {
            scrollToPosition(n);
            mMoveState = true;
        }
    }

    /**
     * Rejects any child that is not a ReactCellView and rejects a negative recyclerSize. It
     * records the cell's height for its type, pools the cell, pushes the pending item count and
     * then limits RecyclerView's own pool for that type.
     */
    void addNewView(View newView) {

        if (!(newView instanceof ReactCellView)) {
            throw new IllegalViewOperationException("ReactRecyclerView must be used with ReactCellView");
        } else if (mRecyclerSize < 0) {
            throw new IllegalArgumentException("props 'recyclerSize' is illegal!");
        }

        ReactCellView reactCellView = (ReactCellView) newView;

        int cellViewHeight = reactCellView.getCellViewHeight();

        if (cellViewHeight > 0) {
            viewTypeCellHeight.put(reactCellView.getViewType(), cellViewHeight);
        }

        // The height is recorded even when the pool is full and the cell is not kept.
        addViewToRecyclerList(reactCellView);

        updateRecyclerView();

        getRecycledViewPool().setMaxRecycledViews(reactCellView.getViewType(), mRecyclerSize);
    }

    /**
     * Redraws the decorations only while the list is idle and the given position is the header
     * being shown, e.g. after the cell at that header position has finished rendering.
     */
    void invalidateHeader(int position) {
        if (mHeaderItemDecoration != null) {
            if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE && mHeaderItemDecoration.getCurrentHeaderPos() == position) {
                this.invalidateItemDecorations();
            }
        }
    }

    /**
     * Inserts at index 0, so transformCellView takes this cell first. The mRecyclerSize cap is not
     * checked here.
     */
    void recycleHeaderView(View recycleView) {
        if (recycleView != null) {
            if (mRecycleViews == null) {
                mRecycleViews = new ArrayList<>(mRecyclerSize);
            }
            mRecycleViews.add(0, recycleView);
        }
    }

    /**
     * Adds the cell only while the pool is below mRecyclerSize, and gives it the default height if
     * it has none.
     */
    private void addViewToRecyclerList(ReactCellView reactCellView) {

        if (mRecycleViews == null) {
            mRecycleViews = new ArrayList<>(mRecyclerSize);
        }

        if (mRecycleViews.size() < mRecyclerSize) {

            mRecycleViews.add(reactCellView);

            if (reactCellView.getCellViewHeight() <= 0) {
                reactCellView.setCellViewHeight(getCellViewHeight());
            }

        }
    }

    /**
     * Detaches the current item views and sets the adapter count to 0 directly; mDataSize and the
     * pool are left as they are.
     */
    void removeAllView() {

        super.removeAllViews();

        mReactRecyclerAdapter.setDataSize(0);
    }


    public List<View> getRecycleViews() {
        return mRecycleViews;
    }

    /**
     * Resets the sticky header before the count changes. If the pool is still empty the count
     * waits until the next addNewView.
     */
    void setDataSize(int dataSize) {
        mDataSize = dataSize;
        if (mHeaderItemDecoration != null)
            mHeaderItemDecoration.resetCurrentHeader(this);
        updateRecyclerView();
    }

    /**
     * Only affects cells that later receive the default, since existing cells keep any positive
     * height they already have.
     */
    void setCellViewHeight(int cellViewHeight) {
        this.mCellViewHeight = cellViewHeight;
        updateRecyclerView();
    }

    /**
     * Empties the pool, and cells that were pooled are not added back; the new cap applies to
     * later addNewView calls.
     */
    void setRecyclerSize(int recyclerSize) {
        this.mRecyclerSize = recyclerSize;

        if (mRecycleViews != null) {
            mRecycleViews.clear();
        }

    }

    private int getCellViewHeight() {
        return mCellViewHeight;
    }


    private void updateRecyclerView() {

        // 此处不会重新 new Adapter, 主要触发 Adapter.getItemCount() 用于 Item 的重新布局
        if (mRecycleViews != null && mRecycleViews.size() > 0) {
            mReactRecyclerAdapter.setDataSize(mDataSize);
        }

    }

    /**
     * Besides the normal request, posts a pass that measures with EXACTLY the current width and
     * height and lays out at the current bounds, so the view keeps its size while its children are
     * laid out again.
     */
    @Override
    public void requestLayout() {

        super.requestLayout();

        // Measure and lay out again with the current bounds once the request has been posted
        post(new Runnable() {
            @Override
            public void run() {

                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

                ReactRecyclerView.this.measure(widthSpec, heightSpec);
                ReactRecyclerView.this.layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });

    }

    /**
     * Same posted pass as requestLayout, but MeasureAndLayoutTask skips it if childView no longer
     * has a parent.
     */
    public void requestLayout(View childView) {

        super.requestLayout();

        post(new MeasureAndLayoutTask(childView));
    }

    // 根据类型复用View
    private View obtainCellView(final int viewType) {

        if (mRecycleViews.size() == 0) {
            return null;
        }

        for (final View view : mRecycleViews) {

            ReactCellView reactCellView = (ReactCellView) view;

            if (reactCellView.getViewType() == viewType) {

                mRecycleViews.remove(view);

                return view;
            }
        }

        return null;
    }

    /**
     * First looks for a cell of the type already bound to this position; a position of -1 never
     * matches, and positions are set by bindHeaderData. Otherwise it removes the last pooled cell
     * of that type, which is the cell most recently appended by addNewView. It returns null if
     * neither search finds one.
     */
    private View obtainPositionCellView(final int viewType, final int position) {

        if (mRecycleViews.size() == 0) {
            return null;
        }

        View targetView = null;

        int size = mRecycleViews.size();

        for (int i = 0; i < size; i++) {
            View view = mRecycleViews.get(i);
            ReactCellView reactCellView = (ReactCellView) view;
            if (reactCellView.getViewType() == viewType &&
                    reactCellView.getPosition() != -1 &&
                    reactCellView.getPosition() == position) {
                targetView = mRecycleViews.remove(i);
                break;
            }
        }

        if (targetView != null) {
            return targetView;
        }

        for (int i = size - 1; i >= 0; i--) {

            View view = mRecycleViews.get(i);

            ReactCellView reactCellView = (ReactCellView) view;

            if (reactCellView.getViewType() == viewType) {
                return mRecycleViews.remove(i);
            }
        }

        return targetView;
    }

    // 转换类型
    private View transformCellView(final int viewType) {

        if (mRecycleViews.size() == 0) {
            return null;
        }

        View view = mRecycleViews.remove(0);

        ReactCellView reactCellView = (ReactCellView) view;

        reactCellView.setViewType(viewType);

        reactCellView.setCellViewHeight(viewTypeCellHeight.get(viewType));

        return view;
    }


    private static class ConcreteViewHolder extends ViewHolder {
        public ConcreteViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Also supplies sticky-header data; the header methods read headerInfo, which must have been
     * set through setHeaderInfo before the decoration exists.
     */
    private static class ReactRecyclerAdapter extends RecyclerView.Adapter<ConcreteViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

        private ReactRecyclerView recyclerViewBackedListView;

        private ReadableMap viewTypeInfo;

        private ReadableArray headerInfo;

        /**
         * Maps each header position to its index in headerInfo, so isHeader is a single lookup.
         */
        private Map headerInfoMap;

        private int mDataSize = 0;

        private ReactRecyclerAdapter(ReactRecyclerView recyclerViewBackedListView) {
            super();
            this.recyclerViewBackedListView = recyclerViewBackedListView;
        }

        public void setViewTypeInfo(ReadableMap viewTypeInfo) {
            this.viewTypeInfo = viewTypeInfo;
        }

        /**
         * Rebuilds the map from scratch on each non-null array; a null array leaves the previous
         * map as it was.
         */
        public void setHeaderInfo(ReadableArray headerInfo) {
            this.headerInfo = headerInfo;
            if (this.headerInfo != null) {
                if (this.headerInfoMap == null)
                    this.headerInfoMap = new HashMap();
                else this.headerInfoMap.clear();

                int size = this.headerInfo.size();
                for (int i = 0; i < size; i++) {
                    this.headerInfoMap.put(this.headerInfo.getInt(i), i);
                }
            }
        }

        /**
         * Keys are positions as strings, e.g. {"3": 2} gives type 2 for position 3, and any
         * unlisted position gets type 0.
         */
        @Override
        public int getItemViewType(int position) {

            int viewType = 0;

            if (viewTypeInfo != null) {
                String type = String.valueOf(position);
                if (viewTypeInfo.hasKey(type)) {
                    viewType = viewTypeInfo.getInt(type);
                }
            }

            return viewType;
        }

        public void setDataSize(int dataSize) {
            this.mDataSize = dataSize;
            notifyDataSetChanged();
        }

        /**
         * Falls back in order: a pooled cell of the type, then any pooled cell re-typed, then a
         * new empty cell that is logged as a shortfall.
         */
        @Override
        public ConcreteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = recyclerViewBackedListView.obtainCellView(viewType);
            if (view == null) {
                view = recyclerViewBackedListView.transformCellView(viewType);
                if (view == null) {
                    FLog.e(TAG, "recycler cell view is not enough, view type:", viewType);
                    view = new ReactCellView(viewGroup.getContext());
                    ((ReactCellView) view).setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
                }
            }
            return new ConcreteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConcreteViewHolder viewHolder, int position) {

            View view = viewHolder.itemView;

            if (view instanceof ReactCellView) {

                ReactCellView reactCellView = (ReactCellView) view;

                // The second argument is 0 for list rows, while bindHeaderData passes 1 for the
                // sticky header copy.
                reactCellView.notifyRowIdChanged(position, 0);

                if (reactCellView.getCellViewHeight() <= 0) {
                    reactCellView.setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
                }

            }

        }

        @Override
        public int getItemCount() {
            return mDataSize;
        }

        /**
         * Scans from the end for the last header at or before the item, which assumes headerInfo
         * is ascending; with [0,5,12], item 7 gives 5, and an item before all headers gives -1.
         */
        @Override
        public int getHeaderPositionForItem(int itemPosition) {
            int headerPosItem = -1;
            for (int i = headerInfo.size() - 1; i >= 0; i--) {
                int headerPos = headerInfo.getInt(i);
                if (headerPos <= itemPosition) {
                    headerPosItem = headerPos;
                    break;
                }
            }
            return headerPosItem;
        }

        /**
         * Prefers a pooled cell already bound to this header position, so it can be reused without
         * rebinding another cell.
         */
        @Override
        public View getHeaderLayout(int headerPosition) {
            int viewType = this.getItemViewType(headerPosition);
            View view = recyclerViewBackedListView.obtainPositionCellView(viewType, headerPosition);
            if (view == null) {
                view = recyclerViewBackedListView.transformCellView(viewType);
                if (view == null) {
                    FLog.e(TAG, "recycler cell view is not enough, view type:", viewType);
                    view = new ReactCellView(recyclerViewBackedListView.getContext());
                    ((ReactCellView) view).setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
                }
            }
            return view;
        }

        @Override
        public void bindHeaderData(View header, int headerPosition) {
            ReactCellView reactCellView = (ReactCellView) header;
            reactCellView.notifyRowIdChanged(headerPosition, 1);
            // Records the position so obtainPositionCellView can find this cell again for the same
            // header.
            reactCellView.setPosition(headerPosition);
            if (reactCellView.getCellViewHeight() <= 0) {
                reactCellView.setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
            }
        }

        @Override
        public boolean isHeader(int position) {
            return headerInfoMap == null ? false : headerInfoMap.containsKey(position);
        }

        /**
         * Finds the first header after position, e.g. [0,5,12] with position 5 gives 12. It binds
         * a view for that header in advance and returns it to the front of the pool, where
         * getHeaderLayout will later find it by position.
         */
        @Override
        public void prepareNextHeader(int position) {
            int nextHeader = -1;
            int size = headerInfo.size();
            for (int i = 0; i < size; i++) {
                int headerPos = headerInfo.getInt(i);
                if (headerPos > position) {
                    nextHeader = headerPos;
                    break;
                }
            }
            if (nextHeader >= 0) {
                View headerView = this.getHeaderLayout(nextHeader);
                this.bindHeaderData(headerView, nextHeader);
                recyclerViewBackedListView.recycleHeaderView(headerView);
            }
        }
    }

    /**
     * 处理ReactRecyclerView高度计算问题
     */
    private class MeasureAndLayoutTask implements Runnable {

        private View view;

        public MeasureAndLayoutTask(View view) {
            this.view = view;
        }

        /**
         * Skips the pass when the child has been detached in the meantime; otherwise it
         * re-measures with the current exact size, as requestLayout does.
         */
        @Override
        public void run() {

            ViewParent parent = view.getParent();

            if (parent != null) {

                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

                ReactRecyclerView.this.measure(widthSpec, heightSpec);
                ReactRecyclerView.this.layout(getLeft(), getTop(), getRight(), getBottom());

            }
        }
    }


    private static final class ScrollEvent extends OnScrollListener {

        WeakReference<ReactRecyclerView> reactRecyclerViewRef;

        public ScrollEvent(ReactRecyclerView reactRecyclerView) {
            super();
            reactRecyclerViewRef = new WeakReference<>(reactRecyclerView);
        }

        /**
         * Clears the flag before scrolling, because scrollBy triggers onScrolled again and would
         * otherwise repeat the alignment. The index check skips the alignment if the target is not
         * among the attached children.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ReactRecyclerView reactRecyclerView = reactRecyclerViewRef.get();
            if (reactRecyclerView != null && reactRecyclerView.getMoveState()) {
                reactRecyclerView.setMoveState(false);
                LinearLayoutManager manager = (LinearLayoutManager) reactRecyclerView.getLayoutManager();
                int position = reactRecyclerView.getMovePos() - manager.findFirstVisibleItemPosition();
                if (position >= 0 && position < reactRecyclerView.getChildCount()) {
                    View view = reactRecyclerView.getChildAt(position);
                    reactRecyclerView.scrollBy(0, view.getTop());
                }
            }
        }
    }

}
