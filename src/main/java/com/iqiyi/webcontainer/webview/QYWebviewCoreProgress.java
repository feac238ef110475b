/*
 * Draws a bar whose filled width is the view width times progress, a fraction from 0 to 1, painted
 * with a gradient from startColor to endColor. animateTo drives the fraction through an
 * EasingAnimator. Its callbacks update the fraction and pass start, end and cancel on to the
 * listener given with the animation.
 */
package com.iqiyi.webcontainer.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.iqiyi.webcontainer.c.EasingAnimator;

public class QYWebviewCoreProgress extends View implements EasingAnimator.Listener {
    public interface ProgressListener {
        void onAnimationStart();

        void onAnimationCancel();

        void onAnimationEnd();
    }

    public int startColor = 0;
    public int endColor = 0;
    private float progress = 0.0f;
    private Paint paint = null;
    private EasingAnimator animator = null;
    private ProgressListener listener = null;

    public QYWebviewCoreProgress(Context context) {
        super(context);

        paint = new Paint();
        animator = new EasingAnimator(this);
    }

    public void cancelAnimation() {
        if (animator != null)
            animator.stop();
    }

    /**
     * Stops any running animation first, so that a later animator update cannot overwrite the
     * value set here.
     */
    public void setProgress(float n) {
        cancelAnimation();
        progress = n;
        invalidate();
    }

    public void animateTo(float value, int durationMS, ProgressListener l) {
        // Starts from the current fraction. The listener is replaced on each call, and passing
        // null clears it.
        animator.start(progress, value, durationMS);
        listener = l;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float height = getHeight();
        float width = getWidth() * progress;
        // The gradient spans only the filled width, so the full color range shows at any progress.
        Shader shader = new LinearGradient(0f, 0f, width, height, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);

        paint.setShader(shader);

        canvas.drawRect(0.0f, 0.0f, width, height, paint);
    }

    /*
     * EasingAnimator.Listener
     */
    @Override
    public void onStart() {
        if (listener != null)
            listener.onAnimationStart();
    }

    @Override
    public void onUpdate(float value) {
        progress = value;
        invalidate();
    }

    @Override
    public void onEnd() {
        if (listener != null)
            listener.onAnimationEnd();
    }

    @Override
    public void onCancel() {
        if (listener != null)
            listener.onAnimationCancel();
    }
}
