/*
 * Paints a shared skin drawable, or failing that a local colour, behind a pull-down header,
 * clipped to the visible pull distance. The skin and its computed size are static, so every
 * instance draws the same drawable. That size is measured once per new drawable, by whichever
 * header draws it first. initLoadingView switches on drawing for this view group, and onDraw
 * paints the background and skin before calling the base onDraw.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class HeaderWithSkin extends HeaderView {
    /**
     * Static, so it is shared by every header in the process.
     */
    protected static Drawable skinDrawable;
    /**
     * Cleared when a different skin is set, so that the next draw measures it.
     */
    private static boolean skinBoundsDone = false;
    private static int skinWidth = 0, skinHeight = 0;
    protected int localBackgroundColor = 0xFFFFFFFF;

    public HeaderWithSkin(Context context) {
        super(context);
    }

    public HeaderWithSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderWithSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setSkinBg(Drawable drawable) {
        // A null argument clears the skin without resetting the measure flag. A non-null skin
        // equal to the current one changes nothing.
        if (drawable == null) {
            skinDrawable = drawable;
        } else if (!drawable.equals(skinDrawable)) {
            skinDrawable = drawable;
            skinBoundsDone = false;
        }
    }

    public void setLocalBackgroundColor(int localBackgroundColor) {
        this.localBackgroundColor = localBackgroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator != null && indicator.getCurrentPosition() > 0) {
            canvas.save();
            int currentPos = indicator.getCurrentPosition();
            if (currentPos < 0) {
                currentPos = 0;
            }
            // Clips to the pulled height so painting never extends below the visible edge of the
            // header.
            canvas.clipRect(0, 0, canvas.getWidth(), currentPos);
            // draw local background color
            drawLocalBackground(canvas, currentPos);
            // draw skin
            drawSkin(canvas, currentPos);
            // restore
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void initLoadingView(Context context) {
        super.initLoadingView(context);
        // A view group skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    private void drawSkin(Canvas canvas, int height) {
        if (skinDrawable != null) {
            if (!skinBoundsDone) {
                measureSkin(skinDrawable);
                skinBoundsDone = true;
            }
            // Bottom-aligns the skin with the pulled area at its measured width; a skin taller
            // than the pull is cut at the top by the clip.
            skinDrawable.setBounds(
                    getLeft(), height - skinHeight, getLeft() + skinWidth, height);
            skinDrawable.draw(canvas);
        }
    }

    private void drawLocalBackground(Canvas canvas, int height) {
        // draw local background color when there is no skin
        if (skinDrawable == null && localBackgroundColor != 0xFFFFFFFF) {
            ColorDrawable colorDrawable = new ColorDrawable(localBackgroundColor);
            colorDrawable.setBounds(0, 0, canvas.getWidth(), height);
            colorDrawable.draw(canvas);
        }
    }

    private void measureSkin(Drawable skinDrawable) {
        if (skinDrawable != null) {
            skinWidth = getMeasuredWidth();
            if (skinWidth > 0) {
                // The height keeps the drawable's aspect ratio. For example, width 1080 with a
                // 360x200 drawable gives 1080 / 360 * 200 = 600. When the view is not yet
                // measured, width is 0 and the height keeps its previous value.
                skinHeight = (int) (skinWidth / (float) skinDrawable.getIntrinsicWidth() * skinDrawable.getIntrinsicHeight());
            }
        }
    }
}
