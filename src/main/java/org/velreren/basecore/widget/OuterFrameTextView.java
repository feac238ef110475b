/*
 * Draws a frame around a TextView's text: a rectangle, a pill with both ends rounded, or a shape
 * with only the left end rounded, optionally filled with a background color. The constructor reads
 * the frame type, background, color and line width from attributes and passes them to the internal
 * setters. onMeasure clears the cached path and arc rectangles and, for some types, sets padding
 * based on the measured height before measuring again. onDraw rebuilds the path from the canvas
 * clip bounds when it is empty, draws the fill and frame, then the text, then an optional
 * post-draw callback. Color.WHITE means "not set" for both the frame color and the background.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.velreren.basecore.utils.DensityUtils;
import org.velreren.widget.R;

/**
 * 给文字加外框的textview
 */


public class OuterFrameTextView extends TextView {

    //外框默认线宽
    private int lineWidth = 0;
    //外框类型
    private FrameType frameType = FrameType.NON;
    /**
     * Created only for the round types; rightArcRect stays null for ROUND_LEFT, which is what
     * gives that shape its square right end.
     */
    private RectF leftArcRect;
    private RectF rightArcRect;
    private Rect clipBounds = new Rect();
    /**
     * -1 forces onMeasure to recompute padding; otherwise it is compared with the current left
     * padding to detect padding set from outside.
     */
    private int cachedPaddingLeft = -1;
    /**
     * True once onMeasure has applied its own padding, so that switching to NON knows there is
     * padding to clear.
     */
    private boolean paddingSet;
    private Paint framePaint;
    //做背景色
    private Paint bgPaint;
    /**
     * Built lazily in onDraw and only while empty; onMeasure resets it so that a size change
     * rebuilds the shape.
     */
    private Path framePath;
    //Color.WHITE(-1) 表示未设置，使用文字颜色
    private int frameColor = Color.WHITE;
    /**
     * When a background fill is set, the stroke is drawn only if this flag is true or the view is
     * selected.
     */
    private boolean needOutFrame;
    /**
     * Held weakly, so the listener may be collected unless something else keeps a reference to it.
     */
    private WeakReference<PostDrawListener> postDrawListener;

    public OuterFrameTextView(Context context) {
        this(context, null);
    }

    public OuterFrameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public OuterFrameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs before the attributes are read, so the 0.75dp default line width becomes the
        // fallback used for out_frame_line_width.
        initView();
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.OuterFrameTextView,
                defStyleAttr, 0);
        if (null != typedarray) {
            try {
                // Maps values 0 to 5 to the frame types in declaration order; any other value
                // stays NON.
                int frameIndex = typedarray.getInt(R.styleable.OuterFrameTextView_outer_frame, 0);
                int bgColor = typedarray.getColor(R.styleable.OuterFrameTextView_out_frame_bg, Color.WHITE);
                int frameColor = typedarray.getColor(R.styleable.OuterFrameTextView_out_frame_color, Color.WHITE);
                float lineWidth = typedarray.getDimension(R.styleable.OuterFrameTextView_out_frame_line_width, this.lineWidth);
                FrameType frameType = FrameType.NON;
                switch (frameIndex) {
                    case 0:
                        frameType = FrameType.NON;
                        break;
                    case 1:
                        frameType = FrameType.RECT;
                        break;
                    case 2:
                        frameType = FrameType.ROUND;
                        break;
                    case 3:
                        frameType = FrameType.ROUND_PADDING;
                        break;
                    case 4:
                        frameType = FrameType.RECT_PADDING;
                        break;
                    case 5:
                        frameType = FrameType.ROUND_LEFT;
                        break;
                    default:
                        break;
                }
                // The frame type is set first because the background setter ignores colors while
                // the type is NON.
                setOuterFrameTypenIternal(frameType);
                setOuterFrameBgColorIternal(bgColor);
                setOuterFrameColorIternal(frameColor);
                setLineWidthIternal(lineWidth);
            } finally {
                typedarray.recycle();
            }
        }
    }

    private void initView() {
        // Each instance starts from the default line width.
        lineWidth = DensityUtils.dip2px(getContext(), 0.75f);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(lineWidth);
        framePaint.setStyle(Paint.Style.STROKE);
        paddingSet = false;
        setGravity(Gravity.CENTER);
        //API 17 以下关闭硬件加速
        if (Build.VERSION.SDK_INT < 17) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Every padding change updates the cache, including the one onMeasure makes itself, so
        // later passes see them as equal and do not reapply padding.
        cachedPaddingLeft = left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Clearing the path and the arc rectangles makes the next onDraw rebuild the shape from
        // the new bounds.
        if (null != framePath) {
            framePath.reset();
        }
        if (null != leftArcRect) {
            leftArcRect.setEmpty();
        }
        if (null != rightArcRect) {
            rightArcRect.setEmpty();
        }
        if (frameType != FrameType.NON) {
            if (getMeasuredHeight() > getResources().getDisplayMetrics().heightPixels) {
                //高度超过屏幕高度时不调整padding
                return;
            }
            setGravity(Gravity.CENTER);
            // Only ROUND, ROUND_LEFT and RECT get automatic padding; the PADDING variants keep
            // whatever padding the caller set.
            if (frameType == FrameType.ROUND || frameType == FrameType.ROUND_LEFT
                    || frameType == FrameType.RECT) {
                if (cachedPaddingLeft != getPaddingLeft() || !paddingSet) {
                    cachedPaddingLeft = getMeasuredHeight() / 2;
                    paddingSet = true;
                    // Example: a measured height of 40 with lineWidth 2 gives padding left 20, top
                    // 5, right 20 (10 for ROUND_LEFT), bottom 6; measuring again afterwards makes
                    // the size include this padding.
                    setPadding(getMeasuredHeight() / 2, lineWidth * 2 + 1, frameType == FrameType.ROUND_LEFT ? cachedPaddingLeft / 2
                            : getMeasuredHeight() / 2, lineWidth * 3);
                    //如果改变了padding后需要重新调用父类的onMeasure 接口
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }

        } else {
            // Only padding that this view added is removed; padding set by the caller under NON is
            // left alone.
            if (paddingSet) {
                // Switching back to NON clears only padding this view added.
                paddingSet = false;
                setPadding(0, 0, 0, 0);
            }
        }
    }

    @Deprecated
    public void setLINE_WIDTH(float lineWidth) {
        // This changes only lineWidth. The stroke width on framePaint stays as set in
        // initView.
        this.lineWidth = DensityUtils.dip2px(getContext(), lineWidth);
    }

    /**
     * Converts dp to px; the layout request also clears the path in onMeasure, so the frame is
     * rebuilt with the new inset.
     */
    public void setlineWidth(float width) {
        float lineWidth = DensityUtils.dip2px(getContext(), width);
        setLineWidthIternal(lineWidth);
        requestLayout();
    }

    public void setLineWidthIternal(float width) {
        // Truncated to whole pixels, so a width of 1.5 becomes 1.
        this.lineWidth = (int) width;
        framePaint.setStrokeWidth(this.lineWidth);
    }

    public void setNeedOutFrame(boolean needOutFrame) {
        this.needOutFrame = needOutFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameType != FrameType.NON) {
            // The clip bounds serve as the frame rectangle, so the frame follows the drawable area
            // rather than the text bounds.
            canvas.getClipBounds(clipBounds);
            // Inset by the full line width whenever a stroke may be drawn, so the centered stroke
            // stays inside the view; for example, 100x40 with lineWidth 2 becomes (2,2)-(98,38).
            if (null == bgPaint || needOutFrame || isSelected()) {
                clipBounds.top += lineWidth;
                clipBounds.left += lineWidth;
                clipBounds.right -= lineWidth;
                clipBounds.bottom -= lineWidth;
            }
            // The WHITE sentinel means the frame follows the current text color, including
            // color-state changes.
            if (frameColor == Color.WHITE) {
                framePaint.setColor(this.getCurrentTextColor());
            } else {
                framePaint.setColor(frameColor);
            }
            switch (frameType) {
                case ROUND_PADDING:
                case ROUND:
                case ROUND_LEFT:
                    if (null != framePath && framePath.isEmpty()) {
                        // Starts at the bottom of the left end and sweeps 180 degrees from 90
                        // (bottom) to 270 (top); for a 100x40 clip, the left arc fits in
                        // (0,0)-(40,40) and the right arc in (60,0)-(100,40).
                        framePath.moveTo(clipBounds.left + clipBounds.height() / 2f, clipBounds.bottom);
                        leftArcRect.left = clipBounds.left;
                        leftArcRect.top = clipBounds.top;
                        leftArcRect.right = clipBounds.left + clipBounds.height();
                        leftArcRect.bottom = clipBounds.bottom;
                        framePath.arcTo(leftArcRect, 90f, 180f);
                        if (null != rightArcRect) {
                            framePath.lineTo(clipBounds.right - clipBounds.height() / 2f, clipBounds.top);
                            rightArcRect.left = clipBounds.right - clipBounds.height();
                            rightArcRect.top = clipBounds.top;
                            rightArcRect.right = clipBounds.right;
                            rightArcRect.bottom = clipBounds.bottom;
                            framePath.arcTo(rightArcRect, 270f, 180f);
                        } else {
                            // Without a right arc (ROUND_LEFT), the right side closes with square
                            // corners.
                            framePath.lineTo(clipBounds.right, clipBounds.top);
                            framePath.lineTo(clipBounds.right, clipBounds.bottom);
                        }
                        framePath.lineTo(clipBounds.left + clipBounds.height() / 2f, clipBounds.bottom);
                        framePath.close();
                        //添加抗锯齿
                        framePaint.setAntiAlias(true);
                    }
                    if (frameColor == Color.WHITE) {
                        framePaint.setColor(this.getCurrentTextColor());
                    } else {
                        framePaint.setColor(frameColor);
                    }
                    // With a background, the fill is always drawn and the stroke only when needed;
                    // without one, the stroke alone forms the frame.
                    if (null != bgPaint) {
                        canvas.drawPath(framePath, bgPaint);
                        if (needOutFrame || isSelected()) {
                            canvas.drawPath(framePath, framePaint);
                        }

                    } else {
                        canvas.drawPath(framePath, framePaint);
                    }

                    break;
                case RECT:
                case RECT_PADDING:
                    if (null != bgPaint) {
                        canvas.drawRect(clipBounds, bgPaint);
                        if (needOutFrame || isSelected()) {
                            canvas.drawRect(clipBounds, framePaint);
                        }

                    } else {
                        canvas.drawRect(clipBounds, framePaint);
                    }


                    break;
                default:
                    break;
            }
        }
        // The frame is drawn before the text so that the text appears on top of the fill.
        super.onDraw(canvas);
        if (null != postDrawListener) {
            final PostDrawListener listener = postDrawListener.get();
            if (null != listener) {
                // Called after the text is drawn, so the listener can paint over everything.
                listener.onPostDraw(canvas);
            }
        }
    }

    public void setPostDrawListener(PostDrawListener postDrawListener) {
        this.postDrawListener = new WeakReference<>(postDrawListener);
    }

    public interface PostDrawListener {
        void onPostDraw(Canvas canvas);
    }

    /**
     * A new layout is requested only on a real change, because the padding and the path both
     * depend on the type.
     */
    public void setOuterFrameType(FrameType frameType) {
        if (this.frameType != frameType) {
            setOuterFrameTypenIternal(frameType);
            requestLayout();
        }
    }

    private void setOuterFrameTypenIternal(FrameType frameType) {
        if (this.frameType != frameType) {
            this.frameType = frameType;
            // Reset to -1 so the next onMeasure recomputes the padding for the new type; the round
            // types get fresh path and arc objects below.
            cachedPaddingLeft = -1;
            switch (frameType) {
                case ROUND_PADDING:
                case ROUND:
                    rightArcRect = new RectF();
                    framePath = new Path();
                    leftArcRect = new RectF();
                    break;
                case ROUND_LEFT:
                    framePath = new Path();
                    leftArcRect = new RectF();
                    break;
                case RECT:
                case RECT_PADDING:
                default:
                    break;
            }
        }
    }

    /**
     * 当前仅在frameType != FrameType.NON状态下有效
     */
    public void setOuterFrameBgColor(int color) {
        if (frameType != FrameType.NON) {
            // WHITE removes the fill, so the frame is drawn as an outline only.
            if (Color.WHITE != color) {
                setOuterFrameBgColorIternal(color);
                invalidate();
            } else {
                bgPaint = null;
            }
        }

    }

    private void setOuterFrameBgColorIternal(int color) {
        if (frameType != FrameType.NON) {
            if (Color.WHITE != color) {

                // A new Paint is created on each call; only the style and color matter to onDraw.
                bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(color);
                bgPaint.setStyle(Paint.Style.FILL);

            } else {
                bgPaint = null;
            }
        }

    }

    @Deprecated
    public void settOuterFrameBgColor(int bgColor) {
        setOuterFrameBgColor(bgColor);
    }

    public void setOuterFrameColor(int color) {
        setOuterFrameColorIternal(color);
        invalidate();
    }

    private void setOuterFrameColorIternal(int color) {
        // WHITE makes onDraw use the current text color instead of a fixed frame color.
        frameColor = color;
    }

    public enum FrameType {
        //没有外框
        NON,
        //实线矩形
        RECT,
        //实线圆弧
        ROUND,
        //实线圆弧,用文本的padding撑大外框
        ROUND_PADDING,
        //实现矩形，用文本的padding撑大外框
        RECT_PADDING,
        //左圆弧
        ROUND_LEFT,
    }

}
