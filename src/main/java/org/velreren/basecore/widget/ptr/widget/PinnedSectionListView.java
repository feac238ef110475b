package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The ListView of a pull-to-refresh list on devices that are not low-end.
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }
}
