/*
 * Spaces the cells of a grid whose first and last adapter positions take no offsets. Cells are
 * counted from position 1, so the top-row and column tests are shifted by one.
 */
package com.velreren.papaqi.userpage.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velreren.papaqi.utils.LayoutUtils;

public class UserPageGridLayoutDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        final int lastPosition = parent.getAdapter().getItemCount() - 1;
        int position = parent.getChildLayoutPosition(view);

        // NO_POSITION covers views being detached. Position 0 and the final position keep zero
        // offsets.
        if (position == RecyclerView.NO_POSITION || position == 0 || position == lastPosition) {
            return;
        }

        int small = LayoutUtils.dpToPxTyped(view.getContext(), 4);
        int large = LayoutUtils.dpToPxTyped(view.getContext(), 13);

        // Because position 0 is skipped, positions 1 to 3 make up the first row of cells and get
        // the 13dp top gap.
        if (position >= 1 && position <= 3) {
            outRect.top = large;
        } else {
            outRect.top = small;
        }

        outRect.bottom = small;

        // The column test is shifted by one. With three spans, position 1 has remainder 1 and gets
        // 13dp, position 2 gets 7dp, and position 3 has remainder 0 and gets 1dp.
        if (position % layoutManager.getSpanCount() == 1) {
            outRect.left = large;
        } else if (position % layoutManager.getSpanCount() == 0) {
            outRect.left = LayoutUtils.dpToPxTyped(view.getContext(), 1);
        } else {
            outRect.left = LayoutUtils.dpToPxTyped(view.getContext(), 7);
        }
    }

}
