/*
 * Draws a TextView's text along a straight line through the view's center, in one of four integer
 * directions. onMeasure fills the shared textBounds from the current text and paint, then sizes
 * the view from it. For the vertical directions 0 and 1 it swaps the axes. onDraw reads the same
 * bounds to build a centered Path and draws the text along it, so a direction change requests
 * layout before invalidating.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velreren.papaqi.R;

public class VerticalTextView extends TextView {
    /**
     * From the paths built in onDraw: 0 reads top to bottom, 1 bottom to top, 2 left to right and
     * 3 right to left; any other value matches no branch in onMeasure or onDraw.
     */
    private int direction;
    /**
     * Written by onMeasure and read by onDraw; holds the text's tight pixel bounds, so width is
     * the run length and height the glyph height.
     */
    Rect textBounds = new Rect();

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray ta = context.obtainStyledAttributes(attributeSet,
                R.styleable.verticaltextview);
        // Reads the first attribute of the verticaltextview styleable, defaulting to 0 (top to
        // bottom); the one-argument constructor also leaves 0.
        direction = ta.getInt(0, 0);
        ta.recycle();
        requestLayout();
        invalidate();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        // In the vertical directions the text's length runs along the view's height, so the
        // helpers get swapped specs: measureHeight sizes the width and measureWidth the height,
        // each still adding its own top/bottom or left/right padding.
        if (direction == 2 || direction == 3) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else if (direction == 0 || direction == 1) {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }


    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An exact spec wins, an at-most spec caps the content size and an unspecified spec takes
        // it, e.g. glyph height 30 plus 8+8 padding gives 46, capped to 40 under AT_MOST 40.
        int size = textBounds.height() + getPaddingTop() + getPaddingBottom();

        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        if (specMode == MeasureSpec.AT_MOST) {
            return Math.min(size, specSize);
        }

        return size;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int size = textBounds.width() + getPaddingLeft() + getPaddingRight();

        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        if (specMode == MeasureSpec.AT_MOST) {
            return Math.min(size, specSize);
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        if (direction == 0) {
            // Shift binds looser than minus, so this is (width - textHeight) / 2; with width 100
            // and glyph height 20 the baseline is x 40, and the glyphs, turned to face +x, fill 40
            // to 60.
            int x = getWidth() - textBounds.height() >> 1;
            int y = getHeight() - textBounds.width() >> 1;
            int x1 = getWidth() - textBounds.height() >> 1;
            int y1 = getHeight() + textBounds.width() >> 1;
            path.moveTo(x, y);
            path.lineTo(x1, y1);
        } else if (direction == 1) {
            // Mirror of direction 0: the path runs upward at x = (width + textHeight) / 2 and the
            // glyphs face -x from there, again centered.
            int x = getWidth() + textBounds.height() >> 1;
            int y = getHeight() + textBounds.width() >> 1;
            int x1 = getWidth() + textBounds.height() >> 1;
            int y1 = getHeight() - textBounds.width() >> 1;
            path.moveTo(x, y);
            path.lineTo(x1, y1);
        } else if (direction == 2) {
            int x = getWidth() - textBounds.width() >> 1;
            // Baseline half a glyph height below center so the glyphs above it sit vertically
            // centered.
            int y = getHeight() + textBounds.height() >> 1;
            int x1 = getWidth() + textBounds.width() >> 1;
            int y1 = getHeight() + textBounds.height() >> 1;
            path.moveTo(x, y);
            path.lineTo(x1, y1);
        } else if (direction == 3) {
            // The path runs right to left, so the text is upside down, with its baseline half a
            // glyph height above center.
            int x = getWidth() + textBounds.width() >> 1;
            int y = getHeight() - textBounds.height() >> 1;
            int x1 = getWidth() - textBounds.width() >> 1;
            int y1 = getHeight() - textBounds.height() >> 1;
            path.moveTo(x, y);
            path.lineTo(x1, y1);
        }
        // super.onDraw is not called, so the paint's color is set here from the current text color
        // before drawing.
        getPaint().setColor(getCurrentTextColor());
        // The text follows a line through the view's center in the chosen direction
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, getPaint());
        canvas.restore();
    }
}
