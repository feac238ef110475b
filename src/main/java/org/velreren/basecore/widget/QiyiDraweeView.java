package org.velreren.basecore.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's Fresco image view.
 */
public class QiyiDraweeView extends SimpleDraweeView {

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Subclasses read their own attributes here. */
    protected void init(Context context, AttributeSet attrs) {
    }

    /** Shows the image at uri; the listener hears how loading goes. */
    public void loadImage(Uri uri, ControllerListener listener) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setOldController(getController())
                .build());
    }
}
