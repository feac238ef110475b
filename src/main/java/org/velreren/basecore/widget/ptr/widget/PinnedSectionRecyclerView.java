package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The RecyclerView of a pull-to-refresh list on devices that are not low-end.
 */
public class PinnedSectionRecyclerView extends RecyclerView {

    public PinnedSectionRecyclerView(Context context) {
        super(context);
    }
}
