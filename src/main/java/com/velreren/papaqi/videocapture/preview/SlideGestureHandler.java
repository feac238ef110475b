/*
 * Turns vertical drags into slide progress for a SlideListener. onScroll reports a running ratio
 * of drag distance to a screen dimension and announces a direction once half is crossed. onFling
 * records whether the release was fast and long enough, and onUp settles the slide at its end or
 * back at NONE. TouchGestureDetector calls onFling before onUp on release, so the fling flag is
 * already set when onUp reads it. Taps are forwarded as integer coordinates, and the pinch and
 * pointer callbacks do nothing.
 */
package com.velreren.papaqi.videocapture.preview;

import android.content.Context;
import android.view.MotionEvent;

import com.velreren.papaqi.videocapture.util.DisplayUtils;

public class SlideGestureHandler implements GestureListener {
    private static final String TAG = SlideGestureHandler.class.getSimpleName();

    public enum SlideDirection {
        NONE, TOP, BOTTOM
    }

    public SlideListener listener;
    private Context context;
    /**
     * Last ratio from onScroll; onUp reads it to decide whether the slide completes.
     */
    private float slideRatio;
    private boolean touching = false;
    /**
     * True when the last scroll moved the finger to a larger y, that is, down the screen.
     */
    private boolean towardsTop = true;
    private boolean flingDetected = false;

    public SlideGestureHandler(Context context, SlideListener listener) {
        this.context = context;
        setListener(listener);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new press clears any fling result left from the previous gesture.
        flingDetected = false;
        return true;
    }

    private void setListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUp(MotionEvent e) {
        if (touching) {
            if (towardsTop) {
                // Example: a ratio of 0.6, or any detected fling, completes TOP at progress 1.0
                // with animation; a ratio of 0.3 without a fling snaps back to NONE at 0.
                if (slideRatio >= 0.5f || flingDetected) {
                    if (flingDetected) {
                        listener.onDirectionChanged(SlideDirection.TOP);
                    }
                    listener.onSlideProgress(SlideDirection.TOP, 1.0f, true);
                } else {
                    listener.onSlideProgress(SlideDirection.NONE, 0.0f, false);
                }
            } else {
                if (flingDetected) {
                    listener.onDirectionChanged(SlideDirection.BOTTOM);
                }
                if (slideRatio >= 0.5 || flingDetected) {
                    // The BOTTOM end state is reported as progress 0.0, matching the 1 - ratio
                    // mapping used while scrolling.
                    listener.onSlideProgress(SlideDirection.BOTTOM, 0.0f, true);
                } else {
                    listener.onSlideProgress(SlideDirection.NONE, 0.0f, false);
                }
            }
            // Only a release after at least one scroll produces events; flingDetected is not
            // cleared here and stays until the next down or fling evaluation.
            touching = false;
        }
    }

    @Override
    public void onCancel(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        // Returns false; the detector ignores the result of onSingleTap.
        listener.onTap((int) e.getX(), (int) e.getY());
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        if (e2.getY() > e1.getY()) {
            towardsTop = true;
        } else {
            towardsTop = false;
        }

        if (towardsTop) {
            // The ratio divides the drag distance by DisplayUtils.getScreenWidth; dragging 540 px
            // on a 1080-wide screen gives 0.5, which reports TOP.
            int screenHeight = DisplayUtils.getScreenWidth(context);
            slideRatio = (e2.getY() - e1.getY()) / (screenHeight);
            listener.onSlideProgress(SlideDirection.TOP, slideRatio, false);
            if (slideRatio >= 0.5f) {
                listener.onDirectionChanged(SlideDirection.TOP);
            } else {
                listener.onDirectionChanged(SlideDirection.NONE);
            }
        } else {
            int screenHeight = DisplayUtils.getScreenWidth(context);
            slideRatio = (e1.getY() - e2.getY()) / (screenHeight);
            // Progress is inverted for BOTTOM: a ratio of 0.2 is reported as 0.8, and it reaches 0
            // at a full-width drag.
            listener.onSlideProgress(SlideDirection.BOTTOM, 1 - slideRatio, false);
            if (slideRatio >= 0.5f) {
                listener.onDirectionChanged(SlideDirection.BOTTOM);
            } else {
                listener.onDirectionChanged(SlideDirection.NONE);
            }
        }
        touching = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return true;
        }
        // Uses a local direction, so the field set by onScroll is left alone.
        boolean towardsTop = (e2.getY() - e1.getY() > 0) ? true : false;
        flingDetected = false;
        if (towardsTop) {
            // A fling counts only with at least 150 px of travel and a vertical velocity of at
            // least 500 whose sign matches the direction of travel.
            if (e2.getY() - e1.getY() >= 150 && velocityY >= 500) {
                flingDetected = true;
            }
        } else {
            if (e1.getY() - e2.getY() >= 150 && velocityY <= -500) {
                flingDetected = true;
            }
        }
        return false;
    }

    @Override
    public void onPointerDown(MotionEvent event) {
    }

    @Override
    public boolean onPinchZoom(MotionEvent e1, MotionEvent e2, float pinchScale) {
        return true;
    }

    @Override
    public void onPointerUp(MotionEvent event) {
    }

    public interface SlideListener {

        void onSlideProgress(SlideDirection direction, float ratio, boolean animate);

        void onDirectionChanged(SlideDirection direction);

        void onTap(int x, int y);
    }
}
