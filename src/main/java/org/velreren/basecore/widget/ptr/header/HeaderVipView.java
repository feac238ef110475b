/*
 * Header with a tall image behind the base spinner that grows with the pull. initLoadingView adds
 * the 170dp image before calling super, so the spinner is added afterwards and drawn above it. On
 * each position change with a positive pull, the image height becomes the pull distance plus its
 * resting 170dp. The spinner is also shifted down an extra 41dp through getMoreTranslation.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.velreren.basecore.image.ImageLoader;
import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * PtrHeader having a big image that stretches with the pull
 */
public class HeaderVipView extends HeaderView {
    private QiyiDraweeView imageView;
    private String backgroundUrl;
    private int imageHeight;

    public HeaderVipView(Context context) {
        super(context);
    }

    public HeaderVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderVipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLoadingView(Context context) {
        imageView = new QiyiDraweeView(context);
        imageHeight = DensityUtils.dipToPx(context, 170.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        addView(imageView, layoutParams);
        super.initLoadingView(context);
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.Status status) {
        super.onPositionChange(isUnderTouch, status);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int currentPos = indicator.getCurrentPosition();
        if (currentPos > 0) {
            // For example, a 100px pull with a 510px resting image gives 610px. A zero or negative
            // position leaves the last height unchanged.
            params.height = currentPos + imageHeight;
            imageView.requestLayout();
        }
    }

    @Override protected float getMoreTranslation() {
        // Uses the overload without a context argument; the result is added to the base centring
        // offset.
        return DensityUtils.dipToPx(41.0F);
    }

    public void setBackgroundUrl(final String url) {
        // The URL is stored as the view tag and ImageLoader is asked to load the view. An empty
        // URL hides the image.
        if (url == null || !TextUtils.equals(url, backgroundUrl)) {
            this.backgroundUrl = url;
            imageView.setVisibility(StringUtils.isEmpty(backgroundUrl) ? View.GONE : View.VISIBLE);
            imageView.setTag(backgroundUrl);
            ImageLoader.loadImage(imageView);
        }
    }
}
