/*
 * Hosts a Lottie animation inflated from a layout resource and lets callers tint it and change its
 * opacity. Each of the three constructors inflates the layout into this frame and keeps the
 * animation view in lottieView. setColor and setAlpha act on that view only when it was found.
 * Every layout request also posts a pass that re-measures and re-lays out this view at its current
 * bounds.
 */
package com.velreren.papaqi.react.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.velreren.papaqi.R;

public class RNLoadingView extends FrameLayout {
    /**
     * Set once by initView during construction; it stays null if the layout holds no view with
     * that id, which is why the setters check it.
     */
    LottieAnimationView lottieView;

    public RNLoadingView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RNLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RNLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this FrameLayout, so the
        // returned view is this frame and the lookup below searches its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.ppq_rn_loading_view,this);
        lottieView = (LottieAnimationView) view.findViewById(R.id.lav_loading);
    }

    public void setColor(String colorString) {
        if (lottieView != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad value fails here before any filter is added; for example "#FF0000" gives opaque
            // red.
            int color = Color.parseColor(colorString);
            // The "**" key path matches every layer, so one color filter tints the whole
            // animation.
            lottieView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>(new SimpleColorFilter(color)));
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // The opacity goes to the animation child rather than to this frame, and super.setAlpha is
        // not called, so the frame's own alpha stays unchanged.
        if (this.lottieView != null) {
            this.lottieView.setAlpha(alpha);
        }

    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // The posted runnable runs after the current message, once the request has been recorded,
        // and lays the children out at the view's current size.
        post(remeasureRunnable);
    }

    /**
     * Measures with EXACTLY specs at the current width and height, then lays out at the same
     * bounds, so the children get sized and placed without waiting for a parent layout pass.
     */
    private final Runnable remeasureRunnable = new Runnable() {
        @Override
        public void run() {
            RNLoadingView.this.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            RNLoadingView.this.layout(
                    getLeft(),
                    getTop(),
                    getRight(),
                    getBottom());
        }
    };
}
