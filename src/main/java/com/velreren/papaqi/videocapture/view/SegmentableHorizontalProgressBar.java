/*
 * Draws a progress bar as three layers: a background fill, a progress segment scaled against
 * maxValue, and thin divider marks at stored points. computeSegmentRect turns a start/end value
 * pair into pixel edges for the chosen orientation and serves both the progress segment and the
 * dividers. Plain setters store a value and invalidate. The two ValueAnimators interpolate int
 * values and feed those setters on every frame. A weakly referenced ProgressHandler can also walk
 * maxValue toward a target in fixed steps every 10 ms.
 */
package com.velreren.papaqi.videocapture.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Progress bar with two direction
 * 横纵两种进度展示条
 */

public class SegmentableHorizontalProgressBar extends View {

    public static final int PROGRESS_COLOR = Color.parseColor("#5CE07F");
    public static final int BACKGROUND_COLOR = Color.parseColor("#33ffffff");
    public static final int CANCEL_COLOR = Color.parseColor("#FF7860");
    public static final int WHITE_COLOR = Color.parseColor("#FFFFFF");


    public enum Orientation {
        TOP, BOTTOM, RIGHT
    }

    /**
     * Chooses how computeSegmentRect maps values: RIGHT grows left to right, BOTTOM grows top to
     * bottom, TOP grows bottom to top; any other case falls back to RIGHT.
     */
    private Orientation orientation = Orientation.RIGHT;

    private int backgroundColor = BACKGROUND_COLOR;
    private int progressColor = PROGRESS_COLOR;
    private int dividerColor = WHITE_COLOR;
    private long progress = 0;
    /**
     * Denominator for every rectangle; progress and divider points share its units, and a value of
     * 0 makes the long division in computeSegmentRect throw ArithmeticException.
     */
    private long maxValue = 100;
    private long minValue = 1000 * 6;
    /**
     * Total thickness in pixels of each divider mark, split evenly on both sides of its point.
     */
    private float cancelPointWidth = 3;

    private Paint paint = new Paint();
    private Stack<Long> dividerPoints = new Stack<>();

    private ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Amount ProgressHandler adds to or removes from maxValue on each 10 ms step.
     */
    private long maxStep = 1000;

    private ValueAnimator maxAnimator = new ValueAnimator();
    private ValueAnimator progressAnimator = new ValueAnimator();

    private AccelerateInterpolator interpolator = new AccelerateInterpolator();

    public SegmentableHorizontalProgressBar(Context context) {
        super(context);
        initView();
    }

    public SegmentableHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SegmentableHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        maxAnimator.setInterpolator(interpolator);
        maxAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setMaxValue, which invalidates, so the bar redraws for
                // every animated value.
                final int max = (int) animation.getAnimatedValue();
                setMaxValue(max);
            }
        });
        maxAnimator.setDuration(200);


        progressAnimator.setInterpolator(interpolator);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator was given int values, so the animated Integer is cast to int and
                // widened to long.
                final long progress = (int) animation.getAnimatedValue();
                setProgress(progress);
            }
        });
    }

    /**
     * Does not invalidate, so the new orientation appears only on the next redraw triggered
     * elsewhere.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Drawn back to front: full background, then progress, then dividers on top of both.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Progress always starts at 0; with RIGHT, width 333 and maxValue 100, progress 1 gives a
        // right edge of 333*1/100 = 3 because the division is integer.
        final SegmentRect rect = computeSegmentRect(0, progress, false);

        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);

        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        for (long point : dividerPoints) {
            // A divider is a zero-length segment at its point widened by cancelPointWidth: default
            // 3, RIGHT, width 600, maxValue 100 and point 50 span 298.5 to 301.5.
            final SegmentRect cancelRect = computeSegmentRect(point, point, true);
            canvas.drawRect(cancelRect.left, cancelRect.top, cancelRect.right, cancelRect.bottom, paint);
        }
    }

    /**
     * Products are computed in long with integer division before conversion to float, so
     * fractional pixels are dropped before cancelWidth is applied.
     */
    private SegmentRect computeSegmentRect(long startMillis, long endMillis, boolean isCancelPoint) {

        final SegmentRect rect = new SegmentRect();

        final float cancelWidth = isCancelPoint ? cancelPointWidth / 2 : 0;

        switch (orientation) {
            case TOP:
                rect.left = 0;
                rect.right = getWidth();
                // TOP measures from the bottom edge: height 200, maxValue 100, start 0 and end 25
                // give top 150 and bottom 200.
                rect.top = getHeight() * (maxValue - endMillis) / maxValue - cancelWidth;
                rect.bottom = getHeight() * (maxValue - startMillis) / maxValue + cancelWidth;
                break;
            case BOTTOM:
                rect.left = 0;
                rect.top = getHeight() * startMillis / maxValue - cancelWidth;
                rect.right = getWidth();
                rect.bottom = getHeight() * endMillis / maxValue + cancelWidth;
                break;
            case RIGHT:
            default:
                rect.left = getWidth() * startMillis / maxValue - cancelWidth;
                rect.top = 0;
                rect.right = getWidth() * endMillis / maxValue + cancelWidth;
                rect.bottom = getHeight();
                break;
        }
        return rect;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public long getMax() {
        return maxValue;
    }


    /**
     * Takes effect on the next redraw; no invalidate is triggered here.
     */
    public void setCancelPointWidth(int cancelWidth) {
        cancelPointWidth = cancelWidth;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMaxWithAnimation(long maxValue) {
        // Both ends are cast to int, so values outside int range are truncated; the animation runs
        // 200 ms from the current max.
        maxAnimator.setIntValues((int) this.maxValue, (int) maxValue);
        maxAnimator.start();
    }

    public void setProgressWithAnimation(long progress) {
        // Starts from the current progress; no duration is set, so the ValueAnimator default
        // applies.
        progressAnimator.setIntValues((int) this.progress, (int) progress);
        progressAnimator.start();
    }

    public void setMIN(long minValue) {
        this.minValue = minValue;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }


    /**
     * Steps the bar's maxValue toward lastTarget by maxStep, re-posting itself every 10 ms while
     * they differ and removing pending messages once they match; the weak reference keeps queued
     * messages from holding the view.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<SegmentableHorizontalProgressBar> barRef;
        private long lastTarget;

        public ProgressHandler(SegmentableHorizontalProgressBar bar) {
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns quietly once the view has been garbage collected.
            final SegmentableHorizontalProgressBar bar = barRef.get();
            if (bar == null) {
                return;
            }
            if (bar.maxValue > lastTarget) {
                bar.setMaxValue(bar.maxValue - bar.maxStep);
                sendEmptyMessageDelayed(0, 10);
            } else if (bar.maxValue < lastTarget) {
                bar.setMaxValue(bar.maxValue + bar.maxStep);
                sendEmptyMessageDelayed(0, 10);
            } else {
                this.removeMessages(0);
            }
        }
    }

    /**
     * Mutable edge holder filled by computeSegmentRect and read once by onDraw.
     */
    private static class SegmentRect {
        float left;
        float right;
        float top;
        float bottom;
    }

}
