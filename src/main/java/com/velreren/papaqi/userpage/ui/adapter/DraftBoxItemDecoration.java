/*
 * Sets the spacing around each cell of a draft thumbnail grid. The first three positions get a
 * larger top gap, every cell gets a small bottom gap, and the left inset depends on the column.
 * The parent's layout manager is cast to GridLayoutManager, so the RecyclerView must use a grid
 * layout.
 */
package com.velreren.papaqi.userpage.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velreren.papaqi.utils.LayoutUtils;

public class DraftBoxItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildLayoutPosition(view);

        // Views that are being removed or are not yet laid out report NO_POSITION, and they keep
        // the zero offsets set by the super call.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int small = LayoutUtils.dpToPxTyped(view.getContext(), 4);
        int large = LayoutUtils.dpToPxTyped(view.getContext(), 13);

        // Positions 0 to 2 are the first row when the grid has three columns, so they get the 13dp
        // top gap.
        if (position >= 0 && position < 3) {
            outRect.top = large;
        } else {
            outRect.top = small;
        }

        outRect.bottom = small;

        // The left inset is chosen by column: remainder 0 gives 13dp, remainder 2 gives 1dp, and
        // anything else gives 7dp. For example, position 4 with three spans has remainder 1 and
        // gets 7dp.
        if (position % layoutManager.getSpanCount() == 0) {
            outRect.left = large;
        } else if (position % layoutManager.getSpanCount() == 2) {
            outRect.left = LayoutUtils.dpToPxTyped(view.getContext(), 1);
        } else {
            outRect.left = LayoutUtils.dpToPxTyped(view.getContext(), 7);
        }
    }

}
