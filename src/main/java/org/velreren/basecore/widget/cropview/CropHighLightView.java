/*
 * Draws a crop frame over an image and lets the user move and resize it by touch. The owner sets
 * the frame with setCropSize and the image area with setImageRect. onDraw dims the image area
 * outside the frame, then draws a grid inside it and corner marks on it. onTouchEvent picks a
 * gesture from where the first finger lands (edge, corner or interior) or from a second finger
 * (pinch). applyTouchDelta then changes cropRect within imageBounds and redraws. getCropRect
 * returns the same RectF that is edited, so the owner sees every change.
 */
package org.velreren.basecore.widget.cropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.velreren.android.corejar.debug.DebugLog;

public class CropHighLightView extends View {

    // draw
    private Paint linePaint;
    private Paint cornerPaint;
    /**
     * Semi-transparent black (alpha 125), painted over imageRect outside the frame.
     */
    private Paint maskPaint;
    private Path clipPath;
    /**
     * cropRect shrunk by cornerThickness on each side. The mask clip and the grid both use it, so
     * the corner marks sit in the band between it and cropRect.
     */
    private RectF insetRect;

    // touch
    private boolean touchLocked = false;
    /**
     * The last pointer position. Single-finger moves apply the change from it and then overwrite
     * it, so each move event applies only its own increment.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Finger spacing at the last applied pinch step; reset to 0 when the gesture ends.
     */
    private float pinchDistance;

    // bounds
    private RectF cropRect;
    private RectF imageRect;
    /**
     * imageRect is painted under the mask, while imageBounds limits every move and resize.
     * setImageRect points both at the same RectF.
     */
    private RectF imageBounds;

    // settings
    private int gridCount = 3;
    private int cornerLength;
    private int cornerThickness;
    private int gridLineWidth = 1;
    private int touchTolerance = 30;
    /**
     * These 80 defaults are replaced in init by 40dp converted to pixels.
     */
    private float minWidth = 80;
    private float minHeight = 80;


    /**
     * The gesture is kept in bits 0x1F00. It is added with OR and removed by masking with ~0x1F00.
     */
    private int touchMode = TOUCH_NONE;
    /**
     * The minimum change in finger spacing, 2dp in pixels, before a pinch step applies. Smaller
     * changes add up, because pinchDistance only updates when a step is applied.
     */
    private float pinchThreshold = 0;

    /**
     * none
     */
    private static final int TOUCH_NONE = 0x0000;


    // one finger action
    private static final int TOUCH_SINGLE = 0x0100;

    /**
     * Every edge and corner value, and TOUCH_PINCH, has bit 0x1000 set. Modes must therefore be
     * compared for equality after masking, as applyTouchDelta does, not tested bit by bit.
     */
    private static final int TOUCH_LEFT_EDGE = 0x1100;
    private static final int TOUCH_RIGHT_EDGE = 0x1200;
    private static final int TOUCH_TOP_EDGE = 0x1300;
    private static final int TOUCH_BOTTOM_EDGE = 0x1400;
    private static final int TOUCH_LEFT_TOP_EDGE = 0x1500;
    private static final int TOUCH_BOTTOM_LEFT_EDGE = 0x1600;
    private static final int TOUCH_TOP_RIGHT_EDGE = 0x1700;
    private static final int TOUCH_RIGHT_BOTTOM_EDGE = 0x1800;

    // pinch action
    private static final int TOUCH_PINCH = 0x1000;


    public CropHighLightView(Context context) {
        super(context);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public CropHighLightView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    private void init(){
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.parseColor("#0bbe06"));
        cornerPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setARGB(125, 0, 0, 0);

        clipPath = new Path();
        insetRect = new RectF();

        // Sizes are given in dp and converted with the system display density. The touch band is
        // 15dp on each side of an edge, and the frame can't shrink below 40dp.
        pinchThreshold = dpToPx(2);
        touchTolerance = dpToPx(15);
        minWidth = dpToPx(40);
        minHeight = dpToPx(40);

        gridLineWidth = dpToPx(1);
        cornerLength = dpToPx(20);
        cornerThickness = dpToPx(2);
        // Path clipping, used by onDraw, is not supported on hardware-accelerated canvases before
        // API 18, so the view draws in software there.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setCropSize(float width, float height){
        // Replaces the frame with one at the origin of the given size. Until this is called,
        // onDraw draws nothing and onTouchEvent returns false.
        cropRect = new RectF(0,0,width,height);
    }

    public void setImageRect(RectF rect){
        imageRect = rect;
        imageBounds = rect;
    }

    public RectF getCropRect(){
        return cropRect;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(null == clipPath || null == cropRect){
            return;
        }

        // Example: cropRect 0,0,300,300 with cornerThickness 4 gives insetRect 4,4,296,296.
        insetRect.set(cropRect);
        insetRect.inset(cornerThickness, cornerThickness);

        canvas.save();
        clipPath.reset();
        clipPath.addRect(insetRect,Path.Direction.CW);
        // The DIFFERENCE clip leaves everything outside insetRect paintable, so the mask darkens
        // imageRect except the frame's interior. save and restore drop the clip before the grid
        // and corners are drawn.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawRect(imageRect, maskPaint);
        canvas.restore();

        drawGrid(canvas);
        drawCorners(canvas);

    }

    private void drawGrid(Canvas canvas) {
        float left = insetRect.left;
        float right = insetRect.right;
        float top = insetRect.top;
        float bottom = insetRect.bottom;

        // Cell width and cell height.
        final float h = (right - left) / gridCount;
        final float v = (bottom - top) / gridCount;
        final float w = gridLineWidth;

        // Draws gridCount + 1 lines in each direction, including both borders of insetRect.
        for (int i = 0; i <= gridCount; i++) {
            float l = left + i * h;
            float r = l + w;
            float t = top + i * v;
            float b = t + w;

            // The last line would start on the right or bottom border and spill outside, so it is
            // shifted back by the line width. Example: insetRect 0 to 300, gridCount 3 and width 2
            // give vertical lines at 0, 100, 200 and 298 to 300.
            if (i == gridCount) {
                l = l - w;
                r = r - w;
                t = t - w;
                b = b - w;
            }

            // vertical
            canvas.drawRect(l, top, r, bottom, linePaint);
            // horizontal
            canvas.drawRect(left, t, right, b, linePaint);
        }
    }

    private void drawCorners(Canvas canvas) {

        float left = cropRect.left;
        float right = cropRect.right;
        float top = cropRect.top;
        float bottom = cropRect.bottom;
        // Each corner gets one horizontal and one vertical bar, cornerLength long and
        // cornerThickness thick, flush with the outer edge of cropRect.
        canvas.drawRect(left, top, left + cornerLength, top + cornerThickness, cornerPaint);
        canvas.drawRect(left, top, left + cornerThickness, top + cornerLength, cornerPaint);
        canvas.drawRect(right - cornerLength, top, right, top + cornerThickness, cornerPaint);
        canvas.drawRect(right - cornerThickness, top, right, top + cornerLength, cornerPaint);
        canvas.drawRect(left, bottom - cornerThickness, left + cornerLength, bottom, cornerPaint);
        canvas.drawRect(left, bottom - cornerLength, left + cornerThickness, bottom, cornerPaint);
        canvas.drawRect(right - cornerLength, bottom - cornerThickness, right, bottom, cornerPaint);
        canvas.drawRect(right - cornerThickness, bottom - cornerLength, right, bottom, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // While unlocked and with a frame set, every event is consumed by returning true.
        // Otherwise false lets the event pass on.
        if (!touchLocked && null != cropRect) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Ending the gesture clears the mode bits, so the next ACTION_DOWN's OR starts
                    // from no gesture.
                    touchMode &= ~0x1F00;
                    DebugLog.v("CropHighLightView", "ACTION_UP id", " = ", event.getPointerId(event.getActionIndex()));
                    pinchDistance = 0;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // With one finger, the movement since the last event is applied, then the new
                    // position becomes the base.
                    if (event.getPointerCount() == 1) {
                        float distanceX = event.getX() - touchDownX;
                        float distanceY = event.getY() - touchDownY;
                        applyTouchDelta(distanceX, distanceY);
                        touchDownX = event.getX();
                        touchDownY = event.getY();

                    } else if (event.getPointerCount() > 1) {

                        // is a pinch time
                        float distance = getPointerDistance(event);
                        // The value is positive when the fingers come closer, which
                        // applyTouchDelta turns into shrinking. Example: spacing 300 then 290
                        // gives 10, past the threshold, so each side moves in by 10.
                        float space = pinchDistance - distance;
                        if (Math.abs(space) >= pinchThreshold) {
                            applyTouchDelta(space, space);
                            pinchDistance = distance;
                        }
                    }
                    break;

                case MotionEvent.ACTION_DOWN:

                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    // determineTouchMode ORs into touchMode and relies on the previous UP or
                    // CANCEL having cleared the bits.
                    determineTouchMode(touchDownX, touchDownY);
                    DebugLog.v("CropHighLightView", "mode = ", " = ", touchMode);
                    DebugLog.v("CropHighLightView", "ACTION_DOWN id", " = ", event.getPointerId(event.getActionIndex()));

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    DebugLog.v("CropHighLightView", "ACTION_POINTER_DOWN id", " = ", event.getPointerId(event.getActionIndex()));
                    // A second finger always switches to pinch, whatever edge or corner the first
                    // finger held. The starting spacing is measured between pointers 0 and 1.
                    pinchDistance = getPointerDistance(event);
                    touchMode &= ~0x1F00;
                    touchMode |= TOUCH_PINCH;
                    break;

                case MotionEvent.ACTION_POINTER_UP:

                    DebugLog.v("CropHighLightView", "ACTION_POINTER_UP id", " = ", event.getPointerId(event.getActionIndex()), "count = ", event.getPointerCount());

                    pinchDistance = getPointerDistance(event);
                    // Two pointers before this one lifts means one stays. The view goes back to
                    // moving the frame and rebases on the remaining finger (index 1 if index 0
                    // lifts, else 0), so the next move doesn't jump.
                    if (event.getPointerCount() == 2) {
                        touchMode &= ~0x1F00;
                        touchMode |= TOUCH_SINGLE;
                        int upIndex = event.getActionIndex() == 0 ? 1 : 0;
                        touchDownX = event.getX(upIndex);
                        touchDownY = event.getY(upIndex);
                    } else {
                        // With three or more pointers, the spacing is taken between the first two
                        // pointers other than the lifting one. Index 0 lifting uses 1 and 2, index
                        // 1 uses 0 and 2, and any other index uses 0 and 1.
                        int first = 0, second = 1;
                        if (event.getActionIndex() == 0) {
                            first = 1;
                            second = 2;
                        } else if (event.getActionIndex() == 1) {
                            first = 0;
                            second = 2;
                        }

                        float __x = event.getX(first) - event.getX(second);
                        float __y = event.getY(first) - event.getY(second);
                        pinchDistance =  (float) Math.sqrt(Math.pow(__x, 2) + Math.pow(__y, 2));
                    }
                    break;

                default:
                    DebugLog.v("CropHighLightView", "ACTION", " = ", event.getAction());
                    break;

            }

            return true;
        }
        return false;
    }

    private float getPointerDistance(MotionEvent event) {
        float distance = 0f;
        // Distance between pointers 0 and 1, or 0 with fewer than two pointers.
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        }
        return distance;
    }

    private void determineTouchMode(float x, float y) {
        final float left = cropRect.left;
        final float right = cropRect.right;
        final float top = cropRect.top;
        final float bottom = cropRect.bottom;
        // Left is tested before right and top before bottom, so on a frame at most twice the
        // tolerance wide, a touch near both edges picks left. A corner needs both coordinates in a
        // band. An edge needs the other coordinate strictly between the opposite edges. Anything
        // else moves the whole frame. Example: with a tolerance of 30px, a touch at left + 10, top
        // - 20 picks the left-top corner.
        if (isNear(x, left)) {

            if (isNear(y, top)) {
                touchMode |= TOUCH_LEFT_TOP_EDGE;
            }
            else if (isNear(y, bottom)) {
                touchMode |= TOUCH_BOTTOM_LEFT_EDGE;
            }
            else if (top < y && y < bottom) {
                touchMode |= TOUCH_LEFT_EDGE;
            } else {
                touchMode |= TOUCH_SINGLE;
            }
        } else if (isNear(x, right)) {
            if (isNear(y, top)) {
                touchMode |= TOUCH_TOP_RIGHT_EDGE;
            } else if (isNear(y, bottom)) {
                touchMode |= TOUCH_RIGHT_BOTTOM_EDGE;
            } else if (top < y && y < bottom) {
                touchMode |= TOUCH_RIGHT_EDGE;
            } else {
                touchMode |= TOUCH_SINGLE;
            }

        } else  if (isNear(y, top)) {
            if (left < x && x < right) {
                touchMode |= TOUCH_TOP_EDGE;
            } else {
                touchMode |= TOUCH_SINGLE;
            }
        } else if (isNear(y, bottom)) {
                if (left < x && x < right) {
                    touchMode |= TOUCH_BOTTOM_EDGE;
                } else {
                    touchMode |= TOUCH_SINGLE;
                }
        } else {
            touchMode |= TOUCH_SINGLE;
        }

    }

    private boolean isNear(float x, float target) {
        // An inclusive band of touchTolerance on either side of the target.
        return (target - touchTolerance <= x && x <= target + touchTolerance);
    }

    /**
     * dir 1 is a left or top edge: it must stay at or beyond its bound and at least min before the
     * opposite edge. dir 2 mirrors this for a right or bottom edge, and any other dir is refused.
     * The whole delta is refused, not clamped. Example: left 100, right 300, bound 50, min 80. A
     * delta of -60 gives 40, below 50, so it is refused. A delta of 150 gives 250, and 250 + 80
     * exceeds 300, so it is refused.
     */
    private boolean canMoveEdge(float delta, float edge, float bound, float opposite, float min, int dir) {

        boolean can = true;
        float __edge = edge + delta;
        switch (dir) {
            case 1:
                //左边或上边
                if (__edge < bound || __edge + min > opposite) {  //超出边界或小于最小尺寸时不能移动
                    can = false;
                }
                break;
            case 2:
                //右边或下边
                if (__edge > bound || __edge - min < opposite) {  //超出边界或小于最小尺寸时不能移动
                    can = false;
                }
                break;
            default:
                can = false;
        }

        return can;
    }


    // * onTouchEvent move or scale crop view
    private void applyTouchDelta(float distanceX, float distanceY) {
        // Corner modes check each axis separately, so one axis can still move when the other is
        // blocked.
        switch (touchMode & 0x1F00) {
            case TOUCH_SINGLE:  // toggle move
                float newX = cropRect.left + distanceX;
                float newRX = cropRect.right + distanceX;
                // Each axis is zeroed on its own if the shifted frame would leave imageBounds, so
                // a diagonal drag into one side still slides along the other.
                if (newX < imageBounds.left || newRX > imageBounds.right) {
                    distanceX = 0;
                }
                float newY = cropRect.top + distanceY;
                float newRY = cropRect.bottom + distanceY;
                if (newY < imageBounds.top || newRY > imageBounds.bottom) {
                    distanceY = 0;
                }
                cropRect.offset(distanceX, distanceY);
                break;

            case TOUCH_LEFT_EDGE: // toggle left edge
                if (canMoveEdge(distanceX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += distanceX;
                }
                break;

            case TOUCH_RIGHT_EDGE: // toggle right edge
                if (canMoveEdge(distanceX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += distanceX;
                }
                break;

            case TOUCH_TOP_EDGE: // toggle top edge
                if (canMoveEdge(distanceY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += distanceY;
                }
                break;

            case TOUCH_BOTTOM_EDGE: // toggle bottom edge
                if (canMoveEdge(distanceY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += distanceY;
                }
                break;

            case TOUCH_TOP_RIGHT_EDGE: // toggle top right edge
                if (canMoveEdge(distanceX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += distanceX;
                }
                if (canMoveEdge(distanceY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += distanceY;
                }
                break;

            case TOUCH_LEFT_TOP_EDGE: // toggle left top edge
                if (canMoveEdge(distanceX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += distanceX;
                }
                if (canMoveEdge(distanceY, cropRect.top, imageBounds.top, cropRect.bottom, minHeight, 1)) {
                    cropRect.top += distanceY;
                }
                break;

            case TOUCH_RIGHT_BOTTOM_EDGE: // toggle right bottom edge
                if (canMoveEdge(distanceX, cropRect.right, imageBounds.right, cropRect.left, minWidth, 2)) {
                    cropRect.right += distanceX;
                }
                if (canMoveEdge(distanceY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += distanceY;
                }
                break;

            case TOUCH_BOTTOM_LEFT_EDGE: // toggle bottom left edge
                if (canMoveEdge(distanceX, cropRect.left, imageBounds.left, cropRect.right, minWidth, 1)) {
                    cropRect.left += distanceX;
                }
                if (canMoveEdge(distanceY, cropRect.bottom, imageBounds.bottom, cropRect.top, minHeight, 2)) {
                    cropRect.bottom += distanceY;
                }
                break;
            case TOUCH_PINCH:
                // Distances are doubled here and halved in inset, so each side moves by the full
                // pinch change. If the result would reach the minimum size, the inset is cut to
                // land exactly on it. Example: width 100, min 80 and insetX 30 would leave 70, so
                // insetX becomes 20 and the width becomes 80.
                float insetX = distanceX * 2;
                float insetY = distanceY * 2;
                if ((cropRect.width() - insetX) <= minWidth) {
                    insetX = cropRect.width() - minWidth;
                }
                if ((cropRect.height() - insetY) <= minHeight) {
                    insetY = cropRect.height() - minHeight;
                }
                cropRect.inset(insetX / 2, insetY / 2);
                // Growth past the image is trimmed by intersecting with imageBounds.
                // RectF.intersect leaves the frame unchanged when the two don't overlap.
                cropRect.intersect(imageBounds);
                break;
            default:
                break;
        }
        // Redraws after every call, even when no gesture matched.
        invalidate();
    }


    private int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5, truncated to 41.
        return (int) (dp * density + 0.5f);
    }
}
