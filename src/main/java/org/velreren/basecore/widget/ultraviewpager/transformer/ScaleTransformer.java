/*
 * Scales each pager page by its offset from the centre, then shifts it sideways so that the gap
 * left by the shrink closes toward the centre page.
 */
package org.velreren.basecore.widget.ultraviewpager.transformer;

import android.view.View;

public class ScaleTransformer implements IBaseTransformer {
    private float minScale = 0.942f;

    @Override
    public void transformPage(View view, float position) {

        float scale;

        if(Float.compare(position, -1) > 0 && Float.compare(position, 1) < 0) {
            if(Float.compare(position, 0) == 0) {
                scale = 1f;
            } else {
                // Linear blend between minScale and 1. For example, position 0.5 gives 0.942 + 0.5
                // × 0.058 = 0.971, and the blend reaches minScale at ±1.
                scale = minScale + (1 - Math.abs(position)) * (1 - minScale);
            }
        } else {
            scale = minScale;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);

        if(Float.compare(scale, 1f) != 0) {
            int width = view.getWidth();
            int scaleWidth = (int) ((width - scale * width) / 2f);
            // Shifts the page by half the width lost to scaling, toward the centre. A 1000-pixel
            // page at 0.942 loses 58 pixels and moves 29; a page with position > 0 moves left.
            view.setTranslationX(position > 0 ? -scaleWidth : scaleWidth);
        } else {
            view.setTranslationX(0);
        }
    }
}
