package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/** A Fresco image clipped by its outline (an avatar with the ring of the view behind showing). */
public class HoleSimpleDraweeView extends SimpleDraweeView {

    public HoleSimpleDraweeView(Context context) {
        super(context);
    }

    public HoleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
