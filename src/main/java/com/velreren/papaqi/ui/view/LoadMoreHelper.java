/*
 * Ends a load-more pass on a pull-to-refresh layout. It either completes normally or calls
 * stopAfter with a message, depending on whether more data remained.
 */
package com.velreren.papaqi.ui.view;

import com.velreren.papaqi.R;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class LoadMoreHelper {
    private PtrAbstractLayout layout;
    private boolean hasMore = true;

    public LoadMoreHelper(PtrAbstractLayout l) {
        this.layout = l;
    }

    public void showLoadMoreFailed() {
        layout.stopAfter(layout.getContext().getString(R.string.ppq_load_more_fail), 500);
    }

    /**
     * The end-of-data message appears only when both the previous and new flags are false.
     * Starting from true, updateHasMore(false) first calls refreshComplete, and a second false
     * then shows the load-complete string.
     */
    public void updateHasMore(boolean flag) {
        if (!hasMore && !flag) {
            layout.stopAfter(layout.getContext().getString(R.string.ppq_load_completer), 500);
        } else {
            layout.refreshComplete();
        }

        hasMore = flag;
    }
}
