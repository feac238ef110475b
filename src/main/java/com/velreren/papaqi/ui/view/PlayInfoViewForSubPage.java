/*
 * The same playback-status overlay as PlayInfoView, inflated from play_info_for_subpage with its
 * own view ids. It shares the ready_animation resource and the same interpolator settings. The
 * show and hide methods toggle the ready icon and the progress bar by visibility, and progress
 * calls go straight to the ProgressBar.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velreren.papaqi.R;

public class PlayInfoViewForSubPage extends RelativeLayout {
    private ImageView icon;
    private ProgressBar progressBar;
    /**
     * Loaded once per view and restarted by each showReadyAnimation call.
     */
    private Animation readyAnimation;

    public PlayInfoViewForSubPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public PlayInfoViewForSubPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayInfoViewForSubPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.play_info_for_subpage, this);

        this.icon = (ImageView) root.findViewById(R.id.ready_progress_for_sub);
        // These ids belong to the subpage layout; findViewById returns null for an id that layout
        // lacks.
        this.progressBar = (ProgressBar) root.findViewById(R.id.play_progress_for_sub);

        readyAnimation = AnimationUtils.loadAnimation(context, R.anim.ready_animation);
        // Replaces the resource's interpolator with a BezierInterpolator built from four control
        // values.
        readyAnimation.setInterpolator(new BezierInterpolator(0.41341347f,0.21117696f,0.44922966f,1.0f));
    }

    public void showReadyAnimation() {
        this.icon.setVisibility(VISIBLE);
        this.icon.startAnimation(readyAnimation);
    }

    public void hideReadyAnimation() {
        // Cleared before hiding, so the animation does not keep running on a GONE icon.
        this.icon.clearAnimation();
        this.icon.setVisibility(GONE);
    }

    public void showProgress() {
        // Moves from the ready state to the progress state by visibility alone.
        this.icon.setVisibility(GONE);
        this.progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        this.progressBar.setVisibility(GONE);
    }

    /**
     * Returns both parts to GONE, clearing the icon animation first.
     */
    public void hideAll() {
        hideReadyAnimation();
        hideProgress();
    }

    public void setProgress(int progress) {
        // The value is read against getProgressMax, and ProgressBar keeps it within 0 to max.
        this.progressBar.setProgress(progress);
    }

    public int getProgressMax() {
        return this.progressBar.getMax();
    }

    public void setMaxProgress(int max) {
        this.progressBar.setMax(max);
    }
}
