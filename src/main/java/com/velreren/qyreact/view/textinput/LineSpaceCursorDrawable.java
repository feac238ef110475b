package com.velreren.qyreact.view.textinput;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Text cursor of a fixed width, height and colour. It keeps its own height from the top of the
 * line, so extra line spacing does not stretch it.
 */
public class LineSpaceCursorDrawable extends ShapeDrawable {
    private final int mHeight;

    public LineSpaceCursorDrawable(int color, int width, int height) {
        super(new RectShape());
        mHeight = height;
        getPaint().setColor(color);
        setIntrinsicWidth(width);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, mHeight > 0 ? top + mHeight : bottom);
    }
}
