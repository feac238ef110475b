package org.velreren.basecore.widget.ptr.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Visible positions of a RecyclerView with a linear, grid or staggered grid layout manager;
 * RecyclerView.NO_POSITION with another one or none.
 */
public class RecyclerViewHelper {

    public static int getFirstVisiblePosition(RecyclerView view) {
        return position(view, true, false);
    }

    public static int getFirstCompletelyVisiblePosition(RecyclerView view) {
        return position(view, true, true);
    }

    public static int getLastVisiblePosition(RecyclerView view) {
        return position(view, false, false);
    }

    public static int getLastCompletelyVisiblePosition(RecyclerView view) {
        return position(view, false, true);
    }

    private static int position(RecyclerView view, boolean first, boolean completely) {
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            if (first) {
                return completely ? linear.findFirstCompletelyVisibleItemPosition() : linear.findFirstVisibleItemPosition();
            }
            return completely ? linear.findLastCompletelyVisibleItemPosition() : linear.findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) manager;
            int[] spans;
            if (first) {
                spans = completely ? grid.findFirstCompletelyVisibleItemPositions(null) : grid.findFirstVisibleItemPositions(null);
            } else {
                spans = completely ? grid.findLastCompletelyVisibleItemPositions(null) : grid.findLastVisibleItemPositions(null);
            }
            int result = RecyclerView.NO_POSITION;
            for (int span : spans) {
                if (span != RecyclerView.NO_POSITION
                        && (result == RecyclerView.NO_POSITION || (first ? span < result : span > result))) {
                    result = span;
                }
            }
            return result;
        }
        return RecyclerView.NO_POSITION;
    }
}
