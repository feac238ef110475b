package org.velreren.basecore.views;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * Makes the app's stock widgets by type number; null for a type it doesn't know.
 */
public class WidgetFactory {
    public static final int TYPE_LIST_VIEW = 23;

    public static View obtain(int type, Context context) {
        switch (type) {
            case TYPE_LIST_VIEW:
                return new ListView(context);
            default:
                return null;
        }
    }
}
