/*
 * Base FrameLayout that scrolls its own content vertically by watching every touch in
 * dispatchTouchEvent, while still passing each event on to its children. A gesture is classed as
 * horizontal or vertical once it leaves the touch slop. Vertical drags move scrollY unless the
 * subclass claims them through canScrollTop or canScrollBottom. On release, the tracked velocity
 * drives either an OverScroller fling or a spring back into range, stepped each frame by
 * computeScroll. Handling runs only while a ScrollControlListener is set and reports scrolling
 * enabled; onTouchStart is called first on each such event.
 */
package com.velreren.papaqi.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;

/**
 * 功能：继承这个类会用到3个主要的函数，onTouchStart、canScrollTop、canScrollBottom
 */

public abstract class PPQScrollerLayout extends FrameLayout {

    public static final String TAG = PPQScrollerLayout.class.getSimpleName();

    /**
     * Gate for all touch handling; when it is null or disabled, events go straight to super.
     */
    protected ScrollControlListener scrollControlListener;
    private OverScroller scroller;
    /**
     * Fling threshold and cap in pixels per second: a release at 50 or slower springs back, and a
     * faster one flings at a speed clamped to 8000.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private ValueAnimator animator;
    /**
     * Scrolls the content by each animated float value; it acts only if added to an animator.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float f = (Float)animation.getAnimatedValue();
            PPQScrollerLayout.this.scrollContentBy(f);
        }
    };

    /**
     * 0 while undecided, 1 once the gesture is judged horizontal (no scrolling), 2 once judged
     * vertical (scrolls).
     */
    private int dragDirection = 0;


    /**
     * Platform distance in pixels a finger must move before the direction is decided.
     */
    protected final int touchSlop;
    protected float lastTouchY = 0;
    private float downX = 0;
    private float downY = 0;
    /**
     * Pointer whose Y position drives scrolling; it is replaced when pointers go down or up.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean isDragging = false;
    private VelocityTracker velocityTracker = null;


    public PPQScrollerLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initScroller();
    }

    public PPQScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initScroller();
    }

    public PPQScrollerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initScroller();
    }

    private void initScroller() {
        scroller = new OverScroller(getContext());
        minFlingVelocity = 50;
        maxFlingVelocity = 8000;

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the handling is gated; super.dispatchTouchEvent at the end runs for every event
        // either way.
        if (scrollControlListener != null && scrollControlListener.isScrollEnabled()) {
            onTouchStart();

            int action = ev.getActionMasked();
            int index = ev.getActionIndex();
            int duration = scrollControlListener.getScrollDuration();
            float curTranslationY = getCurrentTranslationY();
            // Any running value animator is stopped on every handled event.
            cancelAnimator();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A finger landing stops a fling in progress, so the content stays under the
                    // finger.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    activePointerId = ev.getPointerId(0);
                    downX = ev.getX();
                    lastTouchY = downY = ev.getY();
                    isDragging = true;
                    dragDirection = 0;

                    // The tracker is obtained once and cleared at the start of each later gesture.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isDragging) {
                        int pointerIndex = ev.findPointerIndex(activePointerId);
                        float x = ev.getX(pointerIndex);
                        float y = ev.getY(pointerIndex);

                        // Example: with a slop of 16, a move of dx 5 and dy 20 passes the slop on
                        // Y, and since dy > dx the direction becomes vertical (2); when dx equals
                        // dy the gesture is classed horizontal.
                        if (dragDirection == 0) {
                            float dx = Math.abs(x - downX);
                            float dy = Math.abs(y - downY);

                            if (dx > touchSlop || dy > touchSlop) {
                                if (dy > dx) {
                                    dragDirection = 2;
                                } else {
                                    dragDirection = 1;
                                }
                            }
                        } else if (dragDirection == 2) {
                            // A positive diffY means the finger moved down, which lowers scrollY
                            // through scrollContentBy.
                            float diffY = ev.getY(pointerIndex) - lastTouchY;

                            if (diffY > 0) {
                                // The subclass claims the drag; the break also skips updating
                                // lastTouchY and the velocity tracker for this event.
                                if (canScrollTop()) {
                                    break;
                                }

                                // Content moves by -diffY. The move is allowed unless scrollY is
                                // already at 0 and would go lower, or already at the range end and
                                // would go higher. Example: scrollY 0 and diffY +20 give -20, so
                                // the first clause is false and nothing scrolls past the top.
                                boolean shouldScroll = (getScrollY() > 0 || -diffY > 0) && (getScrollY() < getScrollRange() || -diffY < 0);

                                if (shouldScroll) {
                                    scrollContentBy(diffY);
                                }
                            } else {
                                if (canScrollBottom()) {
                                    break;
                                }

                                boolean shouldScroll = (getScrollY() > 0 || -diffY > 0) && (getScrollY() < getScrollRange() || -diffY < 0);

                                if (shouldScroll) {
                                    scrollContentBy(diffY);
                                }
                            }
                        }

                        lastTouchY = y;
                        velocityTracker.addMovement(ev);
                    }
                    break;


                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        isDragging = false;

                        // Logged before computeCurrentVelocity below, so this value comes from the
                        // tracker's previous computation.
                        float velocity = velocityTracker.getYVelocity();
                        AppLogger.logDebug(TAG, "y velocity = " + velocity);
                        VelocityTracker tracker = velocityTracker;
                        int units = 1000;
                        // A unit of 1000 gives pixels per second, clamped to plus or minus 8000.
                        tracker.computeCurrentVelocity(units, maxFlingVelocity);
                        int initialVelocityY = (int)tracker.getYVelocity();

                        if (Math.abs(initialVelocityY) > minFlingVelocity) {
                            // Negated because an upward finger (negative velocity) must raise
                            // scrollY; e.g. -1200 px/s becomes a fling at +1200.
                            flingIfScrollable(-initialVelocityY);
                        } else {
                            // Slow release: springBack returns true only when scrollY lies outside
                            // 0 to the range end and a return animation was started.
                            if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                                postInvalidateOnAnimation();
                            }
                        }
                    }

                    break;

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The new pointer becomes active, and the reference points are reset so its
                    // first move causes no jump.
                    activePointerId = ev.getPointerId(index);
                    downX = ev.getX(index);
                    lastTouchY = downY = ev.getY(index);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    int pointerId = ev.getPointerId(index);
                    if (pointerId == activePointerId) {
                        // If the lifted pointer is at index 0, the one at index 1 takes over;
                        // otherwise the pointer at index 0 does.
                        final int newPointerIndex = index == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        downX = ev.getX(newPointerIndex);
                        lastTouchY = downY = ev.getY(newPointerIndex);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }


    protected abstract void onTouchStart();

    protected abstract boolean canScrollBottom();

    protected abstract boolean canScrollTop();

    private void flingIfScrollable(float velocityY) {
        // Same edge test as dragging: fling unless already at an edge and heading past it,
        // otherwise spring back into range.
        boolean shouldFling = (getScrollY() > 0 || velocityY > 0) && (getScrollY() < getScrollRange() || velocityY < 0);

        if (shouldFling) {
            fling((int)velocityY);
        } else if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
            postInvalidateOnAnimation();
        }
    }

    private int getScrollRange() {
        if (getChildCount() > 0) {
            getChildAt(0);
            // The range is this view's measured height minus the parent's height, never below 0;
            // e.g. 1800 and 1200 give 600. The cast requires the parent to be a View.
            return Math.max(0, getMeasuredHeight() - ((View) getParent()).getHeight());
        } else {
            return 0;
        }
    }


    private void scrollContentBy(float deltaY) {
        int childCount = getChildCount();
        // The cast truncates toward zero, e.g. 2.9 scrolls 2 pixels.
        int dy = (int)deltaY;
        // Negated so that a downward finger (positive delta) lowers scrollY and brings content
        // from above into view.
        scrollBy(0, -dy);
    }

    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int bottom = getChildAt(0).getHeight();

            // Fling bounds are 0 to getScrollRange().
            scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, getScrollRange(), 0, 0);
            // Schedules a frame so that computeScroll starts stepping the fling.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroller, moves to its position and invalidates again, until the
        // scroller reports it is finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }



    private void cancelAnimator() {
        if (this.animator != null) {
            this.animator.cancel();
        }

    }

    public void setIPPScrollControlListener(ScrollControlListener scrollControlListener) {
        // Passing null turns off touch handling, because dispatchTouchEvent checks for null.
        if (this.scrollControlListener != scrollControlListener) {
            this.scrollControlListener = scrollControlListener;
        }

    }

    /**
     * Returns the translationY of the first child that is not GONE, or 0 when there is none.
     */
    public float getCurrentTranslationY() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                return child.getTranslationY();
            }
        }

        return 0.0F;
    }


    /**
     * Supplies the enabled flag checked on every touch event, plus a duration value that is read
     * on each handled event.
     */
    public interface ScrollControlListener {
        boolean isScrollEnabled();

        int getScrollDuration();
    }
}
