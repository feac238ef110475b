/*
 * Sets spacing for the cells of a grid RecyclerView, and the parent must use a GridLayoutManager
 * or the cast fails. Positions 0, 1 and NO_POSITION get no offsets. Positions 2 to 4 get an 18dp
 * top and every other position 4dp, with a 4dp bottom throughout. The left offset depends on the
 * position modulo the span count: a remainder of 2 gives 13dp and a remainder of 1 gives 1dp. For
 * example, with 3 spans position 5 has a remainder of 2, so it gets 13dp left and 4dp top.
 */
package com.velreren.papaqi.material.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velreren.papaqi.utils.LayoutUtils;

public class MaterialWorksLayoutDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        GridLayoutManager mLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        // 当前位置
        int position = parent.getChildLayoutPosition(view);
        // Skipping here leaves outRect as the base class set it.
        if (parent.getChildLayoutPosition(view) == RecyclerView.NO_POSITION || parent.getChildLayoutPosition(view) == 0
                || parent.getChildLayoutPosition(view) == 1) {
            return;
        }

        final int topOffset = LayoutUtils.dpToPxTyped(view.getContext(), 4);
        final int normalLeftOffset = LayoutUtils.dpToPxTyped(view.getContext(), 7);
        final int specialOffset = LayoutUtils.dpToPxTyped(view.getContext(), 13);
        final int rightOffset = LayoutUtils.dpToPxTyped(view.getContext(), 18);
        if (position >= 2 && position <= 4) {
            outRect.top = rightOffset;
        } else {
            outRect.top = topOffset;
        }

        outRect.bottom = topOffset;
        // With a span count of 3, position 6 gives a remainder of 0, which falls to the else
        // branch and gets 7dp.
        if (parent.getChildLayoutPosition(view) % mLayoutManager.getSpanCount() == 2) {
            outRect.left = specialOffset;
        } else if (parent.getChildLayoutPosition(view) % mLayoutManager.getSpanCount() == 1) {
            outRect.left = LayoutUtils.dpToPxTyped(view.getContext(), 1);
        } else {
            outRect.left = normalLeftOffset;
        }

    }

}
