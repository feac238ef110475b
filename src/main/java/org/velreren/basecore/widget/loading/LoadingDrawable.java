package org.velreren.basecore.widget.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A loading indicator: a turning arc while loading, then a full ring in green (success) or red
 * (failure) when setState is called; the listener hears each change, and whether the work it
 * stood for is all done (allTaskCompleted).
 */
public class LoadingDrawable extends Drawable implements Animatable {
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILURE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int state = STATE_LOADING;
    private boolean running;
    private long startTime;
    private LoadingStateListener listener;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(0xFF0BBE06);
    }

    public void setLoadingStateListener(LoadingStateListener listener) {
        this.listener = listener;
    }

    public int getLoadingState() {
        return state;
    }

    public void setState(int newState, boolean allTaskCompleted) {
        int old = state;
        state = newState;
        paint.setColor(newState == STATE_FAILURE ? 0xFFE02020 : 0xFF0BBE06);
        invalidateSelf();
        if (listener != null) {
            listener.onStateChanged(old, newState, allTaskCompleted);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        bounds.inset(paint.getStrokeWidth(), paint.getStrokeWidth());
        if (state == STATE_LOADING) {
            float angle = ((SystemClock.uptimeMillis() - startTime) % 1000) * 0.36f;
            canvas.drawArc(bounds, angle, 270f, false, paint);
            if (running) {
                invalidateSelf();
            }
        } else {
            canvas.drawOval(bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public interface LoadingStateListener {
        void onStateChanged(int oldState, int newState, boolean allTaskCompleted);
    }
}
