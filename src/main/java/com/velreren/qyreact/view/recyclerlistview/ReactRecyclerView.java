/*
 * Turns the ReactCellView children that React adds into a pool of reusable row views for a
 * vertical RecyclerView, instead of laying them out directly. addNewView fills the free list
 * `mRecycleViews`. When the adapter needs a row or a sticky header, it moves a cell from that list
 * to `mRecycleViewsUsing`, first looking for a matching view type and then retyping any free cell;
 * only when the pool is empty does it build a blank cell. Data size, default cell height and pool
 * capacity arrive as setters. The item count reaches the adapter only once the free list holds a
 * cell. moveToPosition and the inner ScrollEvent cooperate to put a given position at the top of
 * the list.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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

public class ReactRecyclerView extends RecyclerView {

    private static String TAG = "ReactRecyclerView";

    /**
     * Free cells: filled by addViewToRecyclerList, drained by obtainCellView,
     * obtainPositionCellView and transformCellView, and refilled at the front by
     * recycleHeaderView.
     */
    private List<View> mRecycleViews = new ArrayList<>();
    /**
     * Cells handed out to rows or headers; together with `mRecycleViews` they are the full set of
     * React children reported by getRecycleViews.
     */
    private List<View> mRecycleViewsUsing = new ArrayList<>();

    /**
     * Capacity of the free list and the per-type limit for the RecycledViewPool; it stays 0 until
     * setRecyclerSize runs.
     */
    private int mRecyclerSize;
    private int mDataSize;
    /**
     * Height in pixels given to default-type cells that declare no height of their own.
     */
    private int mCellViewHeight;
    /**
     * Target of the last moveToPosition, read back by ScrollEvent when `mMoveState` is set.
     */
    private int mMovePos = 0;

    /**
     * Maps a view type to the positive height declared by a cell of that type. An unknown type
     * reads back as 0 in transformCellView.
     */
    private SparseIntArray viewTypeCellHeight = new SparseIntArray();

    private final ReactRecyclerAdapter mReactRecyclerAdapter;

    static final int DEFAULT_VIEW_TYPE = 0;

    public ReactRecyclerView(Context context) {
        super(context);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new NotAnimatedItemAnimator());
        mReactRecyclerAdapter = new ReactRecyclerAdapter(this);
        setAdapter(mReactRecyclerAdapter);
        // Supplies the second half of moveToPosition: the correction applied on the first scroll
        // callback after a far jump.
        addOnScrollListener(new ScrollEvent(this));
    }

    public boolean getMoveState() {
        return mMoveState;
    }

    public void setMoveState(boolean moveState) {
        this.mMoveState = moveState;
    }

    public int getMovePos() {
        return mMovePos;
    }

    public void setViewTypeInfo(ReadableMap viewTypeInfo) {
        mReactRecyclerAdapter.setViewTypeInfo(viewTypeInfo);
    }

    /**
     * Set only when moveToPosition jumps past the last visible item; ScrollEvent clears it on the
     * next onScrolled.
     */
    private boolean mMoveState = false;

    /**
     * Acts only when pos is on screen, and the new height is not stored. The child index is pos
     * minus the first visible position, e.g. first visible 10 and pos 12 give child 2. If that
     * child's current height differs from cellHeight, every row is rebound.
     */
    public void setCellHeightByPos(int cellHeight, int pos) {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        int firPos = lm.findFirstVisibleItemPosition();
        int endPos = lm.findLastVisibleItemPosition();
        if (pos >= firPos && pos <= endPos) {
            ReactCellView cellView = (ReactCellView) getChildAt(pos - firPos);
            if (cellView.getHeight() != cellHeight) {
                mReactRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setHeaderInfo(ReadableArray headerInfo) {
        mReactRecyclerAdapter.setHeaderInfo(headerInfo);
        // The decoration is created and attached once; later calls only replace the adapter's
        // header list.
        if (mHeaderItemDecoration == null) {
            mHeaderItemDecoration = new HeaderItemDecoration(this, mReactRecyclerAdapter);
            this.addItemDecoration(mHeaderItemDecoration);
        }
    }

    private HeaderItemDecoration mHeaderItemDecoration = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When RecyclerView takes over the touch stream, React Native's gesture handling is told
        // so that JS touch handlers stop receiving this gesture.
        boolean intercept = super.onInterceptTouchEvent(e);
        if (intercept) {
            NativeGestureUtil.notifyNativeGestureStarted(this, e);
        }
        return intercept;
    }

    /**
     * Aims to bring item pos to the top edge, with three cases. At or above the first visible
     * item, scrollToPosition is enough. Inside the visible range, the list scrolls by the child's
     * top offset, e.g. first 5, pos 7 and child 2 at top 300 give scrollBy(0, 300). Below the last
     * visible item, the jump only brings pos into view, so `mMoveState` asks ScrollEvent to finish
     * the alignment once it is laid out.
     */
    public void moveToPosition(int pos) {
        mMovePos = pos;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        int firPos = lm.findFirstVisibleItemPosition();
        int endPos = lm.findLastVisibleItemPosition();
        if (pos <= firPos) {
            scrollToPosition(pos);
        } else if (pos <= endPos) {
            int itemTop = getChildAt(pos - firPos).getTop();
            scrollBy(0, itemTop);
        } else {
            scrollToPosition(pos);
            mMoveState = true;
        }
    }

    /**
     * Called for every child React adds. recyclerSize must be set beforehand: with a capacity of 0
     * the cell is validated but never pooled.
     */
    void addNewView(View view) {
        if (!(view instanceof ReactCellView)) {
            throw new IllegalViewOperationException("ReactRecyclerView must be used with ReactCellView");
        }
        if (mRecyclerSize < 0) {
            throw new IllegalArgumentException("props 'recyclerSize' is illegal!");
        }
        ReactCellView cellView = (ReactCellView) view;
        int cellViewHeight = cellView.getCellViewHeight();
        // Only positive heights are recorded, so a cell without a height never overwrites a known
        // height for its type.
        if (cellViewHeight > 0) {
            viewTypeCellHeight.put(cellView.getViewType(), cellViewHeight);
        }
        addViewToRecyclerList(cellView);
        // Adding the first free cell is what lets a data size that was set earlier reach the
        // adapter.
        updateRecyclerView();
        // The per-type limit on the RecycledViewPool matches the capacity of the custom free list.
        getRecycledViewPool().setMaxRecycledViews(cellView.getViewType(), mRecyclerSize);
    }

    /**
     * Redraws decorations only when scrolling is idle and the pinned header is the cell at pos;
     * any other cell finishing its render leaves the header alone.
     */
    void invalidateHeader(int pos){
        if (mHeaderItemDecoration != null && getScrollState() == SCROLL_STATE_IDLE && mHeaderItemDecoration.getCurrentHeaderPos() == pos) {
            invalidateItemDecorations();
        }
    }

    void recycleHeaderView(View view) {
        if (view == null) {
            return;
        }
        if (mRecycleViews == null) {
            mRecycleViews = new ArrayList<>();
        }
        mRecycleViewsUsing.remove(view);
        // Inserting at index 0 makes this cell the first one picked by obtainCellView's forward
        // scan and by transformCellView.
        mRecycleViews.add(0, view);
    }

    private void addViewToRecyclerList(ReactCellView cellView) {
        if (mRecycleViews == null) {
            mRecycleViews = new ArrayList<>();
        }

        // Cells beyond the capacity are not kept anywhere.
        if (mRecycleViews.size() < mRecyclerSize) {
            mRecycleViews.add(cellView);

            int cellViewHeight = cellView.getCellViewHeight();
            int viewType = cellView.getViewType();
            // Default-type cells without their own height take the list-wide `mCellViewHeight`;
            // other types keep what they declared.
            if (cellViewHeight <= 0 && viewType == DEFAULT_VIEW_TYPE) {
                cellView.setCellViewHeight(mCellViewHeight);
            }
        }
    }

    /**
     * Drops both pools and zeroes the adapter count, so no row is left bound to a discarded cell.
     */
    public void removeAllView() {
        super.removeAllViews();
        mReactRecyclerAdapter.setDataSize(0);
        mRecycleViews.clear();
        mRecycleViewsUsing.clear();
    }

    /**
     * Builds a new list on every call: free cells first, then cells in use. Indexes into it shift
     * whenever a cell moves between the two lists.
     */
    public List<View> getRecycleViews() {
        List<View> totalViews = new ArrayList<>();
        totalViews.addAll(mRecycleViews);
        totalViews.addAll(mRecycleViewsUsing);
        return totalViews;
    }

    /**
     * Forwarded through updateRecyclerView, so it is held back while the free list is empty.
     */
    void setDataSize(int dataSize) {
        this.mDataSize = dataSize;
        updateRecyclerView();
    }

    void setCellViewHeight(int cellViewHeight) {
        this.mCellViewHeight = cellViewHeight;
        updateRecyclerView();
    }

    void setRecyclerSize(int recyclerSize) {
        this.mRecyclerSize = recyclerSize;
    }

    private int getCellViewHeight() {
        return this.mCellViewHeight;
    }

    /**
     * The item count is pushed (and a full rebind triggered) only while at least one free cell
     * exists.
     */
    private void updateRecyclerView() {
        if (mRecycleViews != null && mRecycleViews.size() > 0) {
            mReactRecyclerAdapter.setDataSize(mDataSize);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * Same posted pass, but skipped if `view` has no parent by the time it runs.
     */
    public void requestLayout(View view) {
        super.requestLayout();
        post(new MeasureAndLayoutTask(view));
    }

    private class MeasureAndLayoutTask implements Runnable {
        private View view;

        public MeasureAndLayoutTask(View v) {
            view = v;
        }

        @Override
        public void run() {
            if (view.getParent() != null) {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                        , MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        }
    }


    /**
     * Takes the first free cell of the requested type and moves it to the in-use list; returns
     * null when none matches.
     */
    private View obtainCellView(int viewType) {
        if (mRecycleViews.size() == 0) {
            return null;
        }
        View retView = null;
        for (int i = 0, size = mRecycleViews.size(); i < size; i++) {
            ReactCellView cellView = (ReactCellView) mRecycleViews.get(i);
            if (cellView.getViewType() == viewType) {
                retView = mRecycleViews.remove(i);
                mRecycleViewsUsing.add(retView);
                break;
            }
        }
        return retView;
    }

    private static class ConcreteViewHolder extends RecyclerView.ViewHolder {

        public ConcreteViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves `mDataSize` rows whose view types come from `viewTypeInfo`, and answers the
     * sticky-header queries of HeaderItemDecoration from the `headerInfo` positions.
     */
    private static class ReactRecyclerAdapter extends RecyclerView.Adapter<ConcreteViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

        private ReadableMap viewTypeInfo;
        private int mDataSize = 0;
        private ReactRecyclerView recyclerViewBackedListView;
        private ReadableArray headerInfo;
        private Map headerInfoMap;

        private ReactRecyclerAdapter(ReactRecyclerView recyclerViewBackedListView) {
            this.recyclerViewBackedListView = recyclerViewBackedListView;
        }

        public void setViewTypeInfo(ReadableMap viewTypeInfo) {
            this.viewTypeInfo = viewTypeInfo;
        }

        public ReadableMap getViewTypeInfo() {
            return viewTypeInfo;
        }

        /**
         * `headerInfo` lists header positions; the map from position to index gives isHeader a
         * constant-time lookup. A null argument clears the array but keeps the old map.
         */
        public void setHeaderInfo(ReadableArray headerInfo) {
            this.headerInfo = headerInfo;
            if (headerInfo != null) {
                if (headerInfoMap == null) {
                    headerInfoMap = new HashMap();
                } else {
                    headerInfoMap.clear();
                }
                for (int i = 0, size = headerInfo.size(); i < size; i++) {
                    headerInfoMap.put(headerInfo.getInt(i), i);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions absent from the map are default type, e.g. {"3": 2} makes position 3 type
            // 2 and every other position type 0.
            int viewType = DEFAULT_VIEW_TYPE;
            if (viewTypeInfo != null) {
                String key = String.valueOf(position);
                if (viewTypeInfo.hasKey(key)) {
                    viewType = viewTypeInfo.getInt(key);
                }
            }
            return viewType;
        }

        public void setDataSize(int dataSize) {
            mDataSize = dataSize;
            this.notifyDataSetChanged();
        }

        @Override
        public ConcreteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Three fallbacks in order: a free cell of this type, then any free cell retyped, then
            // a new empty cell (logged). Only the new cell of default type gets the list's default
            // height.
            View view = recyclerViewBackedListView.obtainCellView(viewType);
            if (view == null) {
                view = recyclerViewBackedListView.transformCellView(viewType);
                if (view == null) {
                    FLog.e(TAG, "recycler cell view is not enough, view type:", viewType);
                    view = new ReactCellView(recyclerViewBackedListView.getContext());
                    if (viewType == DEFAULT_VIEW_TYPE) {
                        ((ReactCellView) view).setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
                    }
                }
            }
            return new ConcreteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConcreteViewHolder holder, int position) {
            View itemView = holder.itemView;
            if (itemView instanceof ReactCellView) {
                ReactCellView reactCellView = (ReactCellView) itemView;
                // A second argument of 0 marks a normal row; bindHeaderData passes 1 for pinned
                // headers.
                reactCellView.notifyRowIdChanged(position, 0);
                if (reactCellView.getCellViewHeight() <= 0 && getItemViewType(position) == DEFAULT_VIEW_TYPE) {
                    reactCellView.setCellViewHeight(recyclerViewBackedListView.getCellViewHeight());
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSize;
        }

        @Override
        public int getHeaderPositionForItem(int itemPosition) {
            int headerPosition = -1;
            // Scans from the end for the last header at or before itemPosition, which assumes
            // `headerInfo` is ascending. E.g. headers [0, 5, 12] give 5 for item 7, and -1 for any
            // item before the first header.
            for (int i = headerInfo.size() - 1; i >= 0; i--) {
                headerPosition = headerInfo.getInt(i);
                if (headerPosition <= itemPosition) {
                    return headerPosition;
                }
            }
            return -1;
        }

        @Override
        public View getHeaderLayout(int headerPosition) {
            View headerView;
            int viewType = getItemViewType(headerPosition);
            // Prefers the free cell that already shows this position, so the pinned header need
            // not be re-rendered.
            headerView = recyclerViewBackedListView.obtainPositionCellView(viewType, headerPosition);
            if (headerView == null) {
                headerView = recyclerViewBackedListView.transformCellView(viewType);
                if (headerView == null) {
                    FLog.e(TAG, "recycler cell view is not enough, view type:", viewType);
                    headerView = new ReactCellView(recyclerViewBackedListView.getContext());
                }
            }
            return headerView;
        }

        @Override
        public void bindHeaderData(View header, int headerPosition) {
            ReactCellView cellView = (ReactCellView) header;
            // Besides the header flag, the cell's position is stored; obtainPositionCellView
            // matches on it later.
            cellView.notifyRowIdChanged(headerPosition, 1);
            cellView.setPosition(headerPosition);
        }

        @Override
        public boolean isHeader(int itemPosition) {
            return headerInfoMap != null ? headerInfoMap.containsKey(itemPosition) : false;
        }

        @Override
        public void prepareNextHeader(int headerPos) {
            int newHeaderPos = -1;
            for (int i = 0, size = headerInfo.size(); i < size; i++) {
                int pos = headerInfo.getInt(i);
                if (pos > headerPos) {
                    newHeaderPos = pos;
                    break;
                }
            }
            if (newHeaderPos >= 0) {
                ReactCellView headerView = (ReactCellView) getHeaderLayout(newHeaderPos);
                bindHeaderData(headerView, newHeaderPos);
                recyclerViewBackedListView.recycleHeaderView(headerView);
            }
        }
    }

    /**
     * 优先去找缓存中当前pos位置的view 如果没有 从末尾找view type相同的view 否则返回null
     */
    private View obtainPositionCellView(int viewType, int pos) {
        View retView = null;
        if (mRecycleViews.size() == 0) {
            return null;
        }
        // A cell whose position is -1 never matches, even when pos is -1.
        for (int i = 0, size = mRecycleViews.size(); i < size; i++) {
            ReactCellView cellView = (ReactCellView) mRecycleViews.get(i);
            if (cellView.getViewType() == viewType
                    && cellView.getPosition() != -1
                    && cellView.getPosition() == pos) {
                retView = mRecycleViews.remove(i);
                break;
            }
        }
        if (retView == null) {
            // Without a position match, the scan runs from the end, leaving headers recently
            // returned to the front for last.
            for (int i = mRecycleViews.size() - 1; i >= 0; i--) {
                ReactCellView cellView = (ReactCellView) mRecycleViews.get(i);
                if (cellView.getViewType() == viewType) {
                    retView = mRecycleViews.remove(i);
                    break;
                }
            }
        }

        if (retView != null) {
            mRecycleViewsUsing.add(retView);
        }

        return retView;
    }

    /**
     * Takes the first free cell whatever its type and retypes it; its height becomes the recorded
     * height for the new type, or 0 if none was recorded.
     */
    private View transformCellView(int viewType) {
        if (mRecycleViews.size() == 0) {
            return null;
        }
        ReactCellView retView = null;
        retView = (ReactCellView) mRecycleViews.remove(0);
        retView.setViewType(viewType);
        retView.setCellViewHeight(viewTypeCellHeight.get(viewType));
        mRecycleViewsUsing.add(retView);
        return retView;
    }

    /**
     * Holds the list weakly and, after a far moveToPosition, makes the single follow-up correction
     * on the next scroll callback.
     */
    private static final class ScrollEvent extends RecyclerView.OnScrollListener {

        WeakReference<ReactRecyclerView> reactRecyclerViewRef;

        public ScrollEvent(ReactRecyclerView reactRecyclerView) {
            reactRecyclerViewRef = new WeakReference<>(reactRecyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ReactRecyclerView reactRecyclerView = reactRecyclerViewRef.get();
            if (reactRecyclerView != null && reactRecyclerView.getMoveState()) {
                reactRecyclerView.setMoveState(false);
                LinearLayoutManager lm = (LinearLayoutManager) reactRecyclerView.getLayoutManager();
                // Child index of the target, e.g. move position 40 and first visible 33 give child
                // 7. An index outside the laid-out children ends the correction with the flag
                // already cleared.
                int pos = reactRecyclerView.getMovePos() - lm.findFirstVisibleItemPosition();
                if (pos < 0 || pos >= reactRecyclerView.getChildCount()) {
                    return;
                }
                int itemTop = reactRecyclerView.getChildAt(pos).getTop();
                reactRecyclerView.scrollBy(0, itemTop);
            }
        }
    }

}
