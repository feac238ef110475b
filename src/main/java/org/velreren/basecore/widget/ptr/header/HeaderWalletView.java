/*
 * Header with a full-width background view behind the spinner. Because its resting height is 0dp,
 * the view's height equals the pull distance. It is added before the spinner, so the spinner draws
 * above it, and each positive position change resizes it.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * PtrHeader having a background view that stretches with the pull
 */
public class HeaderWalletView extends HeaderView {
    private QiyiDraweeView imageView;
    private int imageHeight;

    public HeaderWalletView(Context context) {
        super(context);
    }

    public HeaderWalletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLoadingView(Context context) {
        imageView = new QiyiDraweeView(context);
        // Zero resting height, so the view is only as tall as the pull.
        imageHeight = DensityUtils.dipToPx(context, 0.0F);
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
            // The height tracks the pull exactly. Non-positive positions leave the last height in
            // place.
            params.height = currentPos + imageHeight;
            imageView.requestLayout();
        }
    }

    public void setBackground(int resId){
    	// The argument is applied as a background colour value.
    	imageView.setBackgroundColor(resId);
    }
}
