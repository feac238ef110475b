/*
 * Placeholder for an empty list. It shows an icon and a message, and one click listener covers
 * both. It can also run a short guide sequence: showWithAnimation cross-fades from the icon to a
 * Lottie guide, plays the guide once, then cross-fades back, swapping the message at each stage
 * through changeText. reset stops the guide and restores the plain icon. The two fade animations
 * are rebuilt on every showWithAnimation call and shared by the callbacks inside that call.
 */
package com.velreren.papaqi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.R;

/**
 * 功能：无数据占位视图
 */

public class NoDataView extends RelativeLayout {

    /**
     * Plain icon; it goes invisible while the guide clip plays and becomes visible again after the
     * final fade.
     */
    private ImageView icon;
    private TextView text;
    /**
     * Lottie guide, made visible by showWithAnimation and set GONE again when the last fade ends
     * or reset runs.
     */
    private LottieAnimationView guideAnimation;
    /**
     * Both 1000 ms alpha fades are reassigned by initAnimations, so these fields hold the pair
     * from the latest showWithAnimation call.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public NoDataView(Context context) {
        super(context);
        initView(context);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void initView(Context context) {
        // Inflated with this view as the attached parent, so root is this layout and the lookups
        // below search its new children.
        View root = LayoutInflater.from(context).inflate(R.layout.ppq_no_data_layout, this);

        icon = (ImageView) root.findViewById(R.id.ppq_no_data_iv);
        text = (TextView) root.findViewById(R.id.ppq_no_data_tv);
        guideAnimation = (LottieAnimationView) root.findViewById(R.id.ppq_guide_anim);
    }

    private void initAnimations() {
        // New instances on each call, so listeners set on an earlier run stay on the old objects.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        fadeInAnimation.setDuration(1000);
        fadeOutAnimation.setDuration(1000);

        // A repeat count of 0 makes each fade run once over its 1000 ms.
        fadeInAnimation.setRepeatCount(0);
        fadeOutAnimation.setRepeatCount(0);
    }

    public void setContent(@DrawableRes int res, @StringRes int text, OnClickListener listener) {
        // The drawable is set as the background, not the image source; the same listener goes on
        // both the text and the icon, so a tap on either fires it.
        icon.setBackgroundResource(res);
        this.text.setText(text);
        this.text.setOnClickListener(listener);
        this.icon.setOnClickListener(listener);
    }

    public void setText(@StringRes int res) {
        text.setText(res);
    }

    public void showWithAnimation() {
        initAnimations();

        // Sequence: the guide fades in while the icon fades out (1 s). When that fade-in ends, the
        // clip plays once and the icon is made invisible. When the clip ends, the guide fades out
        // while the icon fades in. When that second fade-in ends, the guide is GONE and the icon
        // is visible.
        guideAnimation.setVisibility(VISIBLE);
        // With looping off the clip ends once, which fires the end listener below and starts the
        // second stage.
        guideAnimation.loop(false);

        guideAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The same fadeInAnimation object serves both stages, so its listener is replaced
                // here before the second start; with the old listener its end would replay the
                // clip and hide the icon again.
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        guideAnimation.setVisibility(GONE);
                        icon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                guideAnimation.startAnimation(fadeOutAnimation);
                icon.startAnimation(fadeInAnimation);

                // Second text swap, running alongside the fade back to the icon.
                changeText(R.string.ppq_user_page_no_work_owner);
            }
        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The clip starts only after the guide has fully faded in.
                guideAnimation.playAnimation();
                icon.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both fades start together to give a cross-fade; the listener above has to be set before
        // this start.
        guideAnimation.startAnimation(fadeInAnimation);
        icon.startAnimation(fadeOutAnimation);

        // First text swap, running alongside the first cross-fade.
        changeText(R.string.ppq_user_page_no_like_owner_guide);


    }

    private void changeText(@StringRes final int stringRes) {
        // Loaded anew on each call from the platform's fade resources, so text changes do not
        // share animation objects.
        final Animation fadeIn = android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        final Animation fadeOut = android.view.animation.AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new text is set only when the fade-out ends, so the old text is never shown
                // fading in.
                text.setText(stringRes);
                text.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only the fade-out starts here; the fade-in is chained from its end.
        text.startAnimation(fadeOut);
    }

    public void reset() {
        // Stops the clip and rewinds it to progress 0, so the next play starts from the beginning.
        guideAnimation.cancelAnimation();
        guideAnimation.setProgress(0);
        // Clears any running fade on the icon before forcing it visible.
        icon.clearAnimation();
        guideAnimation.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
    }
}
