package com.velreren.papaqi.ui.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to a rounded rectangle of the given corner radius in pixels. */
public class ClipOutlineProvider extends ViewOutlineProvider {

    private final int radius;

    public ClipOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
