/*
 * Renders a follow button as a Lottie animation plus a label, and sets the animation's progress by
 * hand instead of playing it. Two value animators share the one animation view. The show animator
 * moves progress from 0 to 0.5 for the followed state, and the hide animator moves it from 0.5 to
 * 1 for the unfollowed state. Each one cancels the other before it starts. updateFollowState turns
 * a follow status and a gender into one of these states and a label, and the animation view's
 * selected flag records which state was shown last.
 */
package com.velreren.papaqi.userpage.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.AppLogger;

public class FollowButtonView extends RelativeLayout {

    public static final String TAG = FollowButtonView.class.getSimpleName();

    /**
     * Its progress is written by the two animators created in init.
     */
    private LottieAnimationView animationView;
    private TextView followText;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    public FollowButtonView(Context context) {
        super(context);
        init(context);
    }

    public FollowButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_page_follow_button, this);

        animationView = (LottieAnimationView) findViewById(R.id.lav_follow);
        followText = (TextView) findViewById(R.id.tv_follow);

        // The first half of the clip, progress 0 to 0.5, is the follow transition. The animator is
        // built with ofFloat, so its animated value is a Float, which is why the listener casts
        // it.
        showAnimator = ValueAnimator.ofFloat(0, 0.5f);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                animationView.setProgress((Float) animator.getAnimatedValue());
            }
        });

        // The second half of the clip, 0.5 to 1, is the unfollow transition, so a follow and then
        // an unfollow together run the clip from start to end.
        hideAnimator = ValueAnimator.ofFloat(0.5f, 1);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                animationView.setProgress((Float) animator.getAnimatedValue());
            }
        });
    }

    /**
     * show follow animation
     */
    public void showFollowedState() {
        AppLogger.logDebug(TAG, "followClickAnimShow");
        // The selected flag is set before the animation starts, so getFollowButtonSelect reports
        // the new state at once, even while the animator is still running.
        animationView.setSelected(true);
        // A running hide animation is stopped first so that two update listeners do not take turns
        // writing progress to the same view.
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        showAnimator.start();
        followText.setText(R.string.ppq_user_page_already_followed);
    }

    /**
     * show unfollow animation
     */
    public void showUnfollowedState() {
        AppLogger.logDebug(TAG, "cancelLikeClickAnimShow");
        animationView.setSelected(false);
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        hideAnimator.start();
        followText.setText(R.string.ppq_user_page_follow);
    }

    /**
     * update follow and unfollow button state
     *
     * @param isCurrentUserFollow 1:follow 2:already follow 3:following each other
     * @param gender              0:female 1:male
     */
    public void updateFollowState(int isCurrentUserFollow, int gender) {
        // Both animators are cancelled up front. For a status other than 1, 2 or 3 nothing else
        // happens, so the button keeps its progress, label and selected flag.
        showAnimator.cancel();
        hideAnimator.cancel();

        switch (isCurrentUserFollow) {
            case 1:
                // showUnfollowedState sets a generic label, which the gender branch then replaces.
                // For example, status 1 with gender 0 ends on the follow-her text while the clip
                // plays from 0.5 to 1.
                showUnfollowedState();
                if (gender == 0) {
                    followText.setText(getResources().getString(R.string.ppq_user_page_follow_her));
                } else if (gender == 1) {
                    followText.setText(getResources().getString(R.string.ppq_user_page_follow_him));
                } else {
                    followText.setText(getResources().getString(R.string.ppq_user_page_follow));
                }
                break;
            case 2:
                // Statuses 2 and 3 both play the followed animation and differ only in the label
                // written afterwards.
                showFollowedState();
                followText.setText(getResources().getString(R.string.ppq_user_page_already_followed));
                break;
            case 3:
                showFollowedState();
                followText.setText(getResources().getString(R.string.ppq_user_page_followed_each_other));
                break;
        }
    }

    /**
     * @return whether showing follow or unfollow state
     */
    public boolean getFollowButtonSelect() {
        // This is true after showFollowedState and false after showUnfollowedState; before either
        // is called it is the view's initial selected flag.
        return animationView.isSelected();
    }
}
