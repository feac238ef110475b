package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading circle of the pull-to-refresh headers and footers. While pulled it draws as much
 * of the ring as the pull has gone towards the header threshold; while loading an arc turns.
 * With auto animation it loads whenever it is shown; with static play it draws the whole ring
 * however far it was pulled.
 */
public class CircleLoadingView extends View {
    private static final long TURN_MILLIS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int paddingVertical;
    private int headerThresh;
    private int visibleHeight;
    private boolean loading;
    private boolean autoAnimation;
    private boolean staticPlay;
    private long loadingStart;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF23D41E);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    /** The pull at which the ring is whole. */
    public void setHeaderThresh(int headerThresh) {
        this.headerThresh = headerThresh;
    }

    public void setVisibleHeight(int visibleHeight) {
        this.visibleHeight = Math.max(0, visibleHeight);
        invalidate();
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
        if (autoAnimation && getVisibility() == VISIBLE) {
            startLoading();
        }
    }

    public void setStaticPlay(boolean staticPlay) {
        this.staticPlay = staticPlay;
        invalidate();
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            loadingStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (autoAnimation) {
            if (visibility == VISIBLE && getVisibility() == VISIBLE) {
                startLoading();
            } else {
                stopLoading();
            }
        }
    }

    /** How much of the ring the pull shows, from 0 to 1. */
    float getProgress() {
        if (staticPlay) {
            return 1f;
        }
        int range = headerThresh - 2 * paddingVertical;
        if (range <= 0) {
            return visibleHeight > 0 ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, (visibleHeight - paddingVertical) / (float) range));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight() - 2 * paddingVertical) - stroke;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        if (loading) {
            float turn = (SystemClock.uptimeMillis() - loadingStart) % TURN_MILLIS / (float) TURN_MILLIS;
            canvas.drawArc(oval, 360f * turn - 90f, 270f, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(oval, -90f, 360f * getProgress(), false, paint);
        }
    }
}
