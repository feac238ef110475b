/*
 * A container that lets the user drag its target view, by default its first child, downward by a
 * vertical drag. The drag sets the target's translationY, clamped between 0 and the target's
 * height. Vertical moves past the paging touch slop are intercepted from the children, and each
 * move shifts the offset by 1.2 times the finger movement. On release the target animates either
 * to its full height or back to 0, depending on whether it passed 150 dp, and a full opening calls
 * the trigger listener when the animation ends.
 */
package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.velreren.basecore.utils.DensityUtils;

public class VerticalPullDownLayoutView extends FrameLayout {

    private TriggerListener triggerListener;
    private View targetView;
    /**
     * Field initializers run after the superclass constructor, so getContext is already available
     * here.
     */
    private final int triggerDistance = DensityUtils.dpToPx(getContext(), 150f);
    private ValueAnimator offsetAnimator;

    public VerticalPullDownLayoutView(Context context) {
        super(context);
        initTouchSlop();
    }

    public VerticalPullDownLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public VerticalPullDownLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    /**
     * If set before inflation finishes, this target is kept; otherwise the first child is used.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    private void initTouchSlop() {
        // touchSlop has no initializer, so this value, set from the constructors, remains in
        // effect.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (targetView == null) {
            targetView = getChildAt(0);
        }
    }

    private float downX, downY, moveY, moveX;

    /**
     * The last raw Y used for offset deltas. It is reset at the down event and at the point of
     * interception.
     */
    private float lastY;

    private float touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY();
                float xDistance = moveX - downX;
                float yDistance = moveY - downY;

                // Movement is intercepted only when the vertical distance reaches the slop and the
                // horizontal distance is at most half of it. For example, with a slop of 16 and a
                // vertical distance of 40, a horizontal distance of 15 is intercepted but 25 is
                // not.
                if (Math.abs(yDistance) < touchSlop || Math.abs(yDistance * 0.5) < Math.abs(xDistance)) {
                    break;
                }
                // Starting the delta from the point of interception keeps the slop distance from
                // jumping the view.
                lastY = moveY;
                return true;
            default:
                super.onInterceptTouchEvent(event);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public float getMaxOffset() {
        // 0 before layout or without a target, which clamps every offset to 0.
        return targetView != null ? targetView.getHeight() : 0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveY = event.getRawY();
                // Both directions move the offset; a move up reduces it, and clampOffset stops it
                // at 0.
                setOffset(getCurrentOffset() + 1.2f * (moveY - lastY));
                lastY = moveY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateToTarget();
                break;
        }
        // Every event is consumed, so a down event that no child takes still leads to the move and
        // up events that drive the drag.
        return true;
    }

    public float getCurrentOffset() {
        return targetView != null ? targetView.getTranslationY() : 0f;
    }

    public void setOffset(float offset) {
        final float finalOffset = clampOffset(offset);
        if (targetView != null) {
            targetView.setTranslationY(finalOffset);
        }
    }

    /**
     * Keeps the offset within 0 and the target height. For example, with a height of 300, 350
     * becomes 300 and -20 becomes 0.
     */
    private float clampOffset(float offset) {
        if (offset > getMaxOffset()) {
            offset = getMaxOffset();
        } else if (offset < 0f) {
            offset = 0f;
        }
        return offset;
    }

    public void animateToTarget() {
        // The decision is made once at release. For example, at a density of 3, 150 dp is 450 px,
        // so an offset of 460 opens fully and 400 falls back to 0.
        boolean triggered = Math.abs(getCurrentOffset()) >= triggerDistance;
        offsetAnimator = ValueAnimator.ofFloat(getCurrentOffset(), triggered ? getMaxOffset() : 0f).setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                setOffset(offset);
            }
        });
        offsetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is called only for a release that opened the view fully, and only
                // after the open animation has finished.
                if (triggerListener != null && triggered) {
                    triggerListener.onTrigger();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        offsetAnimator.start();
    }

    public void setTriggerListener(TriggerListener listener) {
        triggerListener = listener;
    }

    public interface TriggerListener {
        void onTrigger();
    }
}
