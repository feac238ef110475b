/*
 * Draws a dimming layer with see-through holes over chosen targets. onDraw fills the view with the
 * stored color, then paints each HighlightTarget's shape with a CLEAR-mode paint that erases those
 * pixels. The setters only store targets and color, which take effect on the next draw.
 */
package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.List;

class HighlightOverlayView extends RelativeLayout {

    private List<HighlightTarget> targets;
    private Paint paint;
    private int backgroundColor;

    public HighlightOverlayView(Activity activity) {
        this(activity, null);
    }

    public HighlightOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {

        paint = new Paint();
        paint.setAntiAlias(true);
        // CLEAR makes the covered pixels fully transparent whatever the paint color is, so the
        // paint only needs antialiasing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A software layer gives the view its own offscreen bitmap. CLEAR then erases only pixels
        // this view drew, leaving holes through to the content below.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // A clickable view consumes touches, so views beneath the overlay, including those under
        // the holes, do not receive them.
        setClickable(true);
        // ViewGroups skip onDraw by default; this turns it back on.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A color of 0 skips the fill, and the shapes are then cleared on an empty canvas.
        if (backgroundColor != 0)
            canvas.drawColor(backgroundColor);

        if (targets != null) {
            for (HighlightTarget target : targets) {

                RectF bounds = target.getBounds();

                // shape: 1 circle, 3 oval, 4 rounded rectangle, anything else rectangle
                switch (target.getShape()) {
                    case 1:
                        // The radius comes from getRadius, which uses the larger side. For 120x80
                        // bounds the radius is 60, so the circle extends 20 px above and below the
                        // bounds.
                        canvas.drawCircle(bounds.centerX(), bounds.centerY(), target.getRadius(), paint);
                        break;
                    case 4:
                        canvas.drawRoundRect(bounds, target.getCornerRadius(), target.getCornerRadius(), paint);
                        break;
                    case 3:
                        canvas.drawOval(bounds, paint);
                        break;
                    default:
                        canvas.drawRect(bounds, paint);
                        break;
                }
            }
        }
    }

    /**
     * Kept by reference, not copied. No redraw is requested here, so the change appears on the
     * next draw.
     */
    public void setTargets(List<HighlightTarget> targets) {
        this.targets = targets;
    }

    /**
     * Overrides the View method to store the color for onDraw instead of setting a background. The
     * fill appears on the next draw.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
