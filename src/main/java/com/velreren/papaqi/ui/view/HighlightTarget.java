/*
 * Describes one area for HighlightOverlayView to clear: a shape code plus either a view, measured
 * on screen at draw time, or fixed override bounds.
 */
package com.velreren.papaqi.ui.view;

import android.graphics.RectF;
import android.view.View;

public class HighlightTarget {

    private int shape;
    private View view;
    private RectF overrideBounds;
    private int cornerRadius; //only for corner

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Half of the larger side: from the view if present, else from overrideBounds, else 0. A
     * 120x80 view gives max(60, 40) = 60. A 101-wide override gives 50.5, truncated to 50.
     */
    public int getRadius() {
        int r = 0;

        if (view != null) {
            r = Math.max(view.getWidth() / 2, view.getHeight() / 2);
        } else if (overrideBounds != null) {
            r = (int) Math.max(overrideBounds.width() / 2, overrideBounds.height() / 2);
        }

        return r;
    }

    /**
     * Prefers overrideBounds, while getRadius prefers the view. The override RectF itself is
     * returned, not a copy. View bounds are rebuilt in screen coordinates on each call. With
     * neither set, the result is an empty rect at 0,0.
     */
    public RectF getBounds() {
        RectF bounds = overrideBounds != null ? overrideBounds : new RectF();

        if (overrideBounds == null && view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            bounds.left = location[0];
            bounds.top = location[1];
            bounds.right = location[0] + view.getWidth();
            bounds.bottom = location[1] + view.getHeight();
        }

        return bounds;
    }

    public int getShape() {
        return shape;
    }
}
