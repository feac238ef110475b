/*
 * ImageView that paints its background and then a grey bar whose width follows a fill fraction set
 * from outside. The bar is anchored at the right edge and grows leftwards as the fraction rises.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryLevelView extends ImageView {

    public BatteryLevelView(Context context) {
        super(context);
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private RectF rect = new RectF();
    private Paint paint = new Paint();
    /**
     * Expected as a fraction: 0.0 gives an empty bar and 1.0 a full one.
     */
    private float fillPercent = 0.0f;

    /**
     * Only stores the value; the view does not request a redraw here, so the change shows on the
     * next onDraw.
     */
    public void setFillPercent(float p) {
        fillPercent = p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn by hand and super.onDraw is not called, so any image set on this
        // ImageView is not painted.
        final Drawable background = getBackground();
        background.draw(canvas);

        final int width = getWidth();
        // A cap of 3/25 of the width is kept free on the left. Example: width 100 gives cap 12.
        // With fill 0.5, left = 12 + 0.5 × (100 − 2 − 12) = 55 and right = 98. Fill 1.0 gives left
        // = 12, and fill 0 gives left = 98, a zero-width bar.
        final float cap = width * 3 / 25.0f;
        rect.left = cap + (1.0f - fillPercent) * (width - 2 - cap);
        rect.right = width - 2.0f;
        // A 2-pixel inset on top, bottom and right keeps the bar inside the outline.
        rect.top = 2.0f;
        rect.bottom = this.getHeight() - 2.0f;

        paint.setAlpha(0xfe);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFB0B0B0);
        canvas.drawRect(rect, paint);
    }
}
