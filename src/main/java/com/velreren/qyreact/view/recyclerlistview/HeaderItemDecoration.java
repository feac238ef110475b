/*
 * Draws a sticky section header over a RecyclerView. On each draw pass it finds the header for the
 * first visible row, lays it out at the list's width and paints it above the rows. The
 * StickyHeaderInterface listener supplies header positions, views and data. The decoration caches
 * the current header view and its position, and hands a replaced view to
 * ReactRecyclerView.recycleHeaderView. When the next section's header touches the sticky header's
 * bottom edge, the sticky header is drawn shifted up so it appears pushed off.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Written as a side effect of fixLayoutSize and holds the last measured header height.
     */
    private int mStickyHeaderHeight;

    private StickyHeaderInterface mListener;
    /**
     * Reset to 0 by resetCurrentHeader, so a header at position 0 is reused only while
     * mCurrentHeaderView is non-null.
     */
    private int mCurrentHeaderPos; // 记录当前要显示的头部
    private View mCurrentHeaderView;

    public HeaderItemDecoration(RecyclerView rv, HeaderItemDecoration.StickyHeaderInterface listener) {
        this.mListener = listener;
    }

    int getCurrentHeaderPos() {
        return mCurrentHeaderPos;
    }

    /**
     * Returns the cached header to the list and clears the cache, so the next draw pass asks the
     * listener for a new header view.
     */
    void resetCurrentHeader(ReactRecyclerView parent) {
        parent.recycleHeaderView(mCurrentHeaderView);
        mCurrentHeaderPos = 0;
        mCurrentHeaderView = null;
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // 第一个可见条目
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        // 第一个可见条目绑定的位置
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        View currentHeader;
        if (topChildPosition == RecyclerView.NO_POSITION) {
            // 因为数据还没加载出来，沿用当前的Header
            currentHeader = mCurrentHeaderView;
        } else { // 已经加载出数据了
            currentHeader = getHeaderViewForItem(topChildPosition, parent);
        }
        if (currentHeader != null) {
            // Measure and lay out before reading getBottom, because a newly bound header has no
            // size yet. The header is laid out at top 0, so its bottom equals its measured height.
            fixLayoutSize(parent, currentHeader);
            // 找到与吸附Header底部接触的条目
            View childInContact = getChildInContact(parent, currentHeader.getBottom());
            // Null when no row spans that y, e.g. empty space below the last row; in that case
            // nothing is drawn on this pass.
            if (childInContact != null) {
                // The next section's header is touching, so the sticky header is shifted up until
                // its bottom meets that header's top, e.g. a top of 30 and a height of 48 draw it
                // at y = -18.
                if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
                    moveHeader(c, currentHeader, childInContact);
                } else {
                    // 不是Header时，除非顶部条目本身就是贴顶的Header，否则绘制吸附Header
                    if (!(mListener.isHeader(topChildPosition) && topChild.getTop() == 0)) {
                        drawHeader(c, currentHeader);
                    }
                }

            }
        }
    }

    /**
     * A listener result of -1 means the row has no header, so null is returned. An unchanged
     * section reuses the cached view. Otherwise a new header is built and bound, the old one is
     * recycled, the cache is updated and the listener is told to prepare the next header.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        View headerView = null;
        if (headerPosition == -1) {
            headerView = null;
        } else if (mCurrentHeaderView != null && headerPosition == mCurrentHeaderPos) {
            headerView = mCurrentHeaderView;
        } else {
            headerView = mListener.getHeaderLayout(headerPosition);
            mListener.bindHeaderData(headerView, headerPosition);
            recycleHeaderView(parent, mCurrentHeaderView);
            mCurrentHeaderView = headerView;
            mCurrentHeaderPos = headerPosition;
            mListener.prepareNextHeader(headerPosition);
        }
        return headerView;
    }

    private void recycleHeaderView(RecyclerView parent, View currentHeader) {
        ((ReactRecyclerView) parent).recycleHeaderView(currentHeader);
    }

    //把Header画到Canvas
    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    //把Header上移到下一个Header之上再画到Canvas
    private void moveHeader(Canvas c, View currentHeader,
            View nextHeader) {
        c.save();
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    //找到在y轴方向接触Header的Item
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Takes the first child, in child order, with top <= point < bottom, e.g. for point 48
            // a row spanning 40–100 matches, but a row that ends exactly at 48 does not.
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    //这个item接触到了目标点
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    //Make sure the Header has the same size as object in the list item
    private void fixLayoutSize(ViewGroup parent, View view) {
        //Specs for parents (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        if (view instanceof ReactCellView) {
            ReactCellView cellView = ((ReactCellView) view);
            int cellViewHeight = cellView.getCellViewHeight();
            if (cellViewHeight <= 0) {
                cellViewHeight = measureHeightFromChildren(cellView);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT);
            // A positive pixel height against an UNSPECIFIED parent spec gives EXACTLY that
            // height. For the width, MATCH_PARENT gives EXACTLY the list width minus its
            // horizontal padding, e.g. 1080 − 32 = 1048.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), cellViewHeight);
            cellView.measure(childWidthSpec, childHeightSpec);
        }
        // The header is laid out at the origin, so the canvas translation is the only thing that
        // positions it.
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight = view.getMeasuredHeight());
    }

    private int measureHeightFromChildren(ViewGroup parent) {
        View view = parent.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.AT_MOST));
        return view.getHeight();
    }

    /**
     * Positions are adapter positions, and getHeaderPositionForItem returns -1 for rows that have
     * no header.
     */
    public interface StickyHeaderInterface {
        /**
         * 通过条目位置返回Header的位置
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * 绑定Header数据
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * 通过Header的位置创建出Header的View
         */
        View getHeaderLayout(int headerPosition);

        /**
         * May receive NO_POSITION (-1) when the top row or the touching row has no adapter
         * position.
         */
        boolean isHeader(int itemPosition);

        /**
         * after draw new header,can prepare next header
         */
        void prepareNextHeader(int headerPosition);
    }
}
