/*
 * Draws a close mark as two diagonal lines running corner to corner across the view, each inset by
 * iconPadding, optionally over a filled oval with an outline, inset by circlePadding. Every
 * constructor calls loadAttributes, which reads the styled attributes into the fields and then
 * builds the four paints from them. The paints copy colors and widths once, when they are first
 * created. onLayout sizes the oval rectangle to the current view. onDraw paints the oval, then the
 * outline, then both lines, all on top of whatever the ImageView itself draws.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.velreren.widget.R;

/**
 * 关闭图标控件：两条交叉线，可选圆形背景
 */
@SuppressLint("AppCompatCustomView")
public class IconViewClose extends ImageView {

    /**
     * Oval rectangle: the view's size inset by circlePadding on every side, recomputed on each
     * layout pass.
     */
    private RectF bounds;
    private Paint circleStrokePaint;
    private Paint circlePaint;
    private Paint linePaint1;
    private Paint linePaint2;
    private int lineColor1;
    private int lineColor2;
    private int iconStrokeWidth;
    /**
     * Defaults to -1 when the attribute is absent, and onDraw draws the outline only when this is
     * above 0, so by default the circle has no outline.
     */
    private int circleStrokeWidth;
    private int circlePadding;
    private int iconPadding;
    private int circleColor;
    private int circleStrokeColor;
    /**
     * When false, onDraw skips both the fill and the outline and draws only the cross.
     */
    private boolean circleBg;

    public IconViewClose(Context context) {
        super(context);
        // With no attributes and no style, every field below falls back to its default value.
        loadAttributes(null, 0, 0);
    }

    public IconViewClose(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0, 0);
    }

    public IconViewClose(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public IconViewClose(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must finish before the first layout, because it creates bounds, which onLayout writes into.
     */
    protected void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.IconViewClose, defStyleAttr, defStyleRes);
        if (null != attributes) {
            // lineColor is a shared default that lineColor1 and lineColor2 can each override; for
            // example, setting only lineColor to red makes both lines red, and adding lineColor2
            // changes only the second line.
            int defColor = attributes.getColor(R.styleable.IconViewClose_lineColor, 0xff333333);
            lineColor1 = attributes.getColor(R.styleable.IconViewClose_lineColor1, defColor);
            lineColor2 = attributes.getColor(R.styleable.IconViewClose_lineColor2, defColor);
            iconStrokeWidth = attributes.getDimensionPixelSize(R.styleable.IconViewClose_iconStrokeWidth, -1);
            circleStrokeWidth = attributes.getDimensionPixelSize(R.styleable.IconViewClose_circleStrokeWidth, -1);
            circlePadding = attributes.getDimensionPixelSize(R.styleable.IconViewClose_circlePadding, 0);
            iconPadding = attributes.getDimensionPixelSize(R.styleable.IconViewClose_iconPadding, 0);
            circleColor = attributes.getColor(R.styleable.IconViewClose_circleColor, 0xff333333);
            circleStrokeColor = attributes.getColor(R.styleable.IconViewClose_circleStrokeColor, 0xff333333);
            circleBg = attributes.getBoolean(R.styleable.IconViewClose_circleBg, false);
            // The values have already been copied into fields, so the TypedArray can be returned
            // to the pool here.
            attributes.recycle();
        }

        // The paints copy the color and width fields, so they must be built after the attributes
        // are read.
        initLinePaint1();
        initLinePaint2();
        initCirclePaint();
        initCircleStrokePaint();
        bounds = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 48x48 view with circlePadding 4 gives an oval from (4,4) to (44,44); a view
        // that is not square gets an ellipse instead.
        bounds.set(circlePadding, circlePadding, getWidth() - circlePadding, getHeight() - circlePadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, so the circle and the cross appear on top of any
        // image.
        super.onDraw(canvas);
        if (circleBg) {
            // The fill goes first so that the outline drawn over the same rectangle stays visible.
            canvas.drawOval(bounds, circlePaint);
            if (circleStrokeWidth > 0) {
                canvas.drawOval(bounds, circleStrokePaint);
            }
        }
        // First line runs top-left to bottom-right, the second top-right to bottom-left; with a
        // width of 48 and iconPadding 12, the first spans (12,12) to (36,36).
        canvas.drawLine(iconPadding, iconPadding, getWidth() - iconPadding, getHeight() - iconPadding, linePaint1);
        canvas.drawLine(getWidth() - iconPadding, iconPadding, iconPadding, getHeight() - iconPadding, linePaint2);
    }

    private void initCircleStrokePaint() {
        if (null == circleStrokePaint) {
            circleStrokePaint = new Paint();
            circleStrokePaint.setAntiAlias(true);
            circleStrokePaint.setDither(true);
            circleStrokePaint.setColor(circleStrokeColor);
            circleStrokePaint.setStrokeWidth(circleStrokeWidth);
            // STROKE style draws only the outline, centered on the oval's edge.
            circleStrokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    private void initCirclePaint() {
        if (null == circlePaint) {
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setDither(true);
            circlePaint.setColor(circleColor);
            circlePaint.setStrokeWidth(iconStrokeWidth);
            circlePaint.setStyle(Paint.Style.FILL);
        }
    }

    private void initLinePaint2() {
        if (null == linePaint2) {
            linePaint2 = new Paint();
            linePaint2.setAntiAlias(true);
            linePaint2.setDither(true);
            linePaint2.setStrokeWidth(iconStrokeWidth);
            // Round caps extend each line end by half the stroke width, so the visible ends reach
            // slightly past iconPadding.
            linePaint2.setStrokeCap(Paint.Cap.ROUND);
            linePaint2.setColor(lineColor2);
        }
    }

    private void initLinePaint1() {
        if (null == linePaint1) {
            linePaint1 = new Paint();
            linePaint1.setAntiAlias(true);
            linePaint1.setDither(true);
            linePaint1.setStrokeWidth(iconStrokeWidth);
            linePaint1.setStrokeCap(Paint.Cap.ROUND);
            linePaint1.setColor(lineColor1);
        }
    }
}
