/*
 * Draws a filled, antialiased triangle that spans the full width and height of the view, pointing
 * up, or pointing down when reverse is set. The color and direction come from XML attributes when
 * the view is inflated. The paint is created once and keeps its color, while the path is rebuilt
 * on every draw from the current size.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.widget.R;

public class TriangleView extends View {

    private Paint paint;
    private Path path;
    /**
     * Stays 0 when no color attribute is set or the one-argument constructor is used; as an ARGB
     * value, 0 is fully transparent.
     */
    private int color;
    private boolean reverse;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        if (typedArray.hasValue(R.styleable.TriangleView_color)) {
            color = typedArray.getColor(typedArray.getIndex(R.styleable.TriangleView_color), 0);
        }
        if (typedArray.hasValue(R.styleable.TriangleView_reverse)) {
            reverse = typedArray.getBoolean(typedArray.getIndex(R.styleable.TriangleView_reverse), false);
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is copied into the paint only on the first draw, so the stored color field is
        // read just once.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        if (path == null) {
            path = new Path();
        }
        path.reset();

        final int height = getHeight();
        final int width = getWidth();

        // With reverse set, the base runs along the top edge and the apex is at the bottom center;
        // otherwise the base is at the bottom and the apex at the top center. The integer division
        // puts the apex at 5 for a width of 11.
        if (reverse) {
            path.moveTo(0, 0);
            path.lineTo(width / 2, height);
            path.lineTo(width, 0);
            path.lineTo(0, 0);
        } else {
            path.moveTo(0, height);
            path.lineTo(width / 2, 0);
            path.lineTo(width, height);
            path.lineTo(0, height);
        }

        // The path is reset on each draw, so only the triangle for the current size is drawn.
        path.close();
        canvas.drawPath(path, paint);
    }
}
