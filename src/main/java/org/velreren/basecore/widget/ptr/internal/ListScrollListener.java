package org.velreren.basecore.widget.ptr.internal;

import android.view.View;

/**
 * Hears a pull-to-refresh list scroll: where the list stands after each scroll (onScroll, from the
 * list's HeaderRenderer callback) and changes of its scroll state.
 */
public abstract class ListScrollListener<V extends View> implements HeaderRenderer<V> {

    public abstract void onScrollStateChanged(V view, int scrollState);

    public abstract void onScroll(V view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void configureHeader(V view, int headerColor) {
    }

    @Override
    public void configureHeaderPosition(V view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
