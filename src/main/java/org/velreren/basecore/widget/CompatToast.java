package org.velreren.basecore.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast used on Android 7.1.1, where showing a toast after its window token is gone throws;
 * here that toast is dropped instead.
 */
public class CompatToast extends Toast {

    public CompatToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException e) {
            // the window of the toast is already gone
        }
    }
}
