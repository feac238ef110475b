/*
 * Helps adapters span items across a grid: one wraps a GridLayoutManager's span lookup with a
 * caller callback, the other marks a staggered grid item as full width.
 */
package com.velreren.papaqi.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class RecyclerUtils {
    public static void bindGridSpans(RecyclerView.Adapter adapter, RecyclerView parent,
                                     final
                                     SpanSizeCallback callback) {
        // The adapter is notified of attachment before the lookup is replaced, so its own attach
        // handling runs against this parent.
        adapter.onAttachedToRecyclerView(parent);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any other layout manager is left unchanged.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The existing lookup is kept and passed to the callback on every call, so the
            // callback can defer to it for positions it does not handle.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager
                    .getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridLayoutManager, originalLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public static void setHolderFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered grid params have a full-span setting; other params, or none, are left as
        // they are.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    /**
     * Returns how many spans the item at position occupies.
     */
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup
                oldLookup, int position);
    }
}
