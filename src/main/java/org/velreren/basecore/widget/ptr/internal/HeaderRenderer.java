package org.velreren.basecore.widget.ptr.internal;

import android.view.View;

/**
 * Told as the content of a pull-to-refresh list scrolls.
 */
public interface HeaderRenderer<V extends View> {

    void configureHeader(V view, int headerColor);

    void configureHeaderPosition(V view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
