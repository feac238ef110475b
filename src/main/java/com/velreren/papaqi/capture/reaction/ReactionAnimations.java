/*
 * Static helpers that animate a View's translation, rotation and scale with ObjectAnimator, each
 * moving from the property's current value to the given target and starting at once. Methods that
 * change several properties put one animator per property into an AnimatorSet with playTogether,
 * so all share one duration and begin together. animateEnter combines all five properties and
 * alone takes a listener; a duration of 0 makes the view jump straight to its targets.
 */
package com.velreren.papaqi.capture.reaction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ReactionAnimations {

    //位移动画效果
    public static void animateTranslation(View captureFullLayout, int transX, int transY, long duration) {
        // A single value makes the animation run from the view's current translationX to transX;
        // the int is widened to float, in pixels.
        ObjectAnimator animX = ObjectAnimator.ofFloat(captureFullLayout, "translationX", transX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(captureFullLayout, "translationY", transY);
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration replaces each child animator's own duration.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(animX, animY);
        animatorSet.start();
    }

    //旋转动画
    public static void animateRotation(View captureFullLayout, int rotation, long duration) {
        // Degrees, turned about the view's pivot, which is its centre unless a pivot was set.
        Animator rotAni = ObjectAnimator.ofFloat(captureFullLayout, "rotation", rotation);
        rotAni.setDuration(duration);
        rotAni.start();
    }

    //缩放动画
    public static void animateScale(View captureFullLayout, float scaleX, float scaleY, long duration) {
        // ObjectAnimator capitalises the first letter when it builds the setter name, so "ScaleY"
        // reaches setScaleY just as "scaleY" would.
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(captureFullLayout, "ScaleY", scaleY);
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(captureFullLayout, "ScaleX", scaleX);
        AnimatorSet scaleAni = new AnimatorSet();
        scaleAni.setDuration(duration);
        scaleAni.playTogether(scaleXAni, scaleYAni);
        scaleAni.start();
    }

    //位移旋转同时操作 ,执行动画所需时长 , 位移具体时长
    public static void animateTranslationRotation(View captureFullLayout, int transX, int transY, int roat, long duration) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(captureFullLayout, "translationX", transX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(captureFullLayout, "translationY", transY);
        Animator rotAni = ObjectAnimator.ofFloat(captureFullLayout, "rotation", roat);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(rotAni, animX, animY);
        set.start();
    }

    /**
     * 实现正常模式下全屏反垫版录制平面效果。
     *
     * @param listener          面板进入动画， 旋转缩放同时进行，不旋转动画失真
     */
    public static void animateEnter(View captureFullLayout, int transX, int transY, int roat, float scaleX, float scaleY, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(captureFullLayout, "ScaleY", scaleY);
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(captureFullLayout, "ScaleX", scaleX);
        ObjectAnimator animX = ObjectAnimator.ofFloat(captureFullLayout, "translationX", transX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(captureFullLayout, "translationY", transY);
        Animator rotAni = ObjectAnimator.ofFloat(captureFullLayout, "rotation", roat);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        //监听动画， 用以旋转可拉近的view在恢复显示
        if (listener != null) {
            set.addListener(listener);
        }
        set.playTogether(rotAni, animX, animY, scaleXAni, scaleYAni);
        set.start();
    }
}
