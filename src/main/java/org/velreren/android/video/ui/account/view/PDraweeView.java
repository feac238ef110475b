package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/** An image of the account pages (avatars, QR codes), loaded with Fresco. */
public class PDraweeView extends SimpleDraweeView {
    public PDraweeView(Context context) {
        super(context);
    }

    public PDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the url and tells the listener when the image is there or failed. */
    public void loadImage(String url, ControllerListener<ImageInfo> listener) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(url == null ? null : Uri.parse(url))
                .setOldController(getController())
                .setControllerListener(listener)
                .build());
    }

    /** An activity that starts and stops the animated images it is handed with its own life. */
    public interface AnimatableCallback {
        void collectAnimatables(Animatable animatable);
    }
}
