package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.velreren.papaqi.utils.DensityUtils;

/**
 * A text bubble shown next to a view (a GuideOverlay whose guide view is a rounded label). The
 * position counts from 0: 0 left, 1 right, 2 above, 3 below the anchor (GuideOverlay's 1 to 4),
 * and the y offset is the gap above it.
 */
public class GuideBubble {

    public static class Builder {
        private final Activity activity;
        private final GuideOverlay overlay;
        private final TextView bubble;

        public Builder(Activity activity, int position) {
            this.activity = activity;
            overlay = new GuideOverlay(activity).setPosition(position + 1);
            bubble = new TextView(activity);
        }

        /** Dark rounded label with white text. */
        public Builder setDefaultStyle() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#E6222222"));
            background.setCornerRadius(DensityUtils.dpToPx(activity, 4));
            bubble.setBackground(background);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            int pad = DensityUtils.dpToPx(activity, 8);
            bubble.setPadding(pad, pad / 2, pad, pad / 2);
            return this;
        }

        public Builder setContent(String content) {
            bubble.setText(content);
            return this;
        }

        public Builder setYOffset(int yOffset) {
            overlay.setVerticalSpacing(yOffset);
            return this;
        }

        /** A touch outside the bubble dismisses it. */
        public Builder setOutsideTouchable(boolean touchable) {
            overlay.setDismissOnTouch(touchable);
            return this;
        }

        /** A focusable bubble also goes away when it is clicked. */
        public Builder setFocusable(boolean focusable) {
            overlay.setDismissOnClick(focusable);
            return this;
        }

        public Builder setDuration(int millis) {
            overlay.setAutoDismissDelay(millis);
            return this;
        }

        public Builder setAnchorView(android.view.View anchor) {
            overlay.setTarget(anchor);
            return this;
        }

        public GuideOverlay show() {
            overlay.setGuideView(bubble);
            overlay.show();
            return overlay;
        }
    }
}
