package org.velreren.basecore.widget.ptr.utils;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ListView;

import org.velreren.basecore.widget.ptr.internal.HeaderRenderer;

/**
 * Scroll listeners that tell a HeaderRenderer where a list stands after each scroll.
 */
public class ListScrollListeners {

    public static AbsListView.OnScrollListener toListScrollListener(final HeaderRenderer<ListView> renderer,
                                                                    final ListView listView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                renderer.configureHeaderPosition(listView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
    }

    public static RecyclerView.OnScrollListener toRecyclerScrollListener(final HeaderRenderer<RecyclerView> renderer) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int first = RecyclerViewHelper.getFirstVisiblePosition(view);
                int last = RecyclerViewHelper.getLastVisiblePosition(view);
                int total = view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
                renderer.configureHeaderPosition(view, first, first < 0 ? 0 : last - first + 1, total);
            }
        };
    }
}
