/*
 * Builds and shows a guide bubble: a text balloon with optional side images and one of four
 * arrows, inflated from a layout and handed to a GuideOverlay. GuideBubbleBuilder inflates the
 * view, BubbleViews looks up its children, and applyStyle picks purple or white drawables and
 * hides every image and arrow. Chained setters either record direction and arrow offsets or pass
 * values straight to the overlay. build then adjusts text padding, places the chosen arrow from
 * the recorded state, passes that arrow to the overlay and calls show. Arrow placement is read
 * only inside build, so direction and offsets must be set before it.
 */
package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.LayoutUtils;

public class GuideUtils {

    /**
     * Replaces the right margin on the view's existing params and reassigns them so the change is
     * laid out. The params must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    public static void setRightMargin(View view, int rightOffset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.rightMargin = rightOffset;
        view.setLayoutParams(params);
    }

    /**
     * Same as setRightMargin, for the left margin. Negative values pass through unchanged, and
     * adjustTextPadding relies on that.
     */
    public static void setLeftMargin(View view, int leftOffset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = leftOffset;
        view.setLayoutParams(params);
    }

    /**
     * Holds the bubble's child views, looked up once so the builder does not search the view tree
     * on every call.
     */
    public static class BubbleViews {
        public View root;
        public ImageView leftImage;
        public ImageView rightImage;
        public ImageView upArrow;
        public TextView text;
        public ImageView downArrow;
        public ImageView leftArrow;
        public ImageView rightArrow;
        public RelativeLayout layout;

        /**
         * findViewById returns null for an id missing from the layout. applyStyle dereferences
         * every field here except root and layout, so the inflated layout must contain those ids.
         */
        public BubbleViews(View view) {
            root = view;

            leftImage = (ImageView) view.findViewById(R.id.ppq_guide_img_left);
            upArrow = (ImageView) view.findViewById(R.id.ppq_guide_arrow_up);
            text = (TextView) view.findViewById(R.id.ppq_guide_text);
            downArrow = (ImageView) view.findViewById(R.id.ppq_guide_arrow_down);
            leftArrow = (ImageView) view.findViewById(R.id.ppq_guide_arrow_left);
            rightArrow = (ImageView) view.findViewById(R.id.ppq_guide_arrow_right);
            layout = (RelativeLayout) view.findViewById(R.id.ppq_guide_layout);
            rightImage = (ImageView) view.findViewById(R.id.ppq_guide_img_right);
        }
    }

    public static class GuideBubbleBuilder {

        /**
         * The overlay receives every forwarded setting and is shown and returned by build. It is
         * public, so callers may also configure it directly.
         */
        public GuideOverlay popup;

        enum Direction {
            UP,
            DOWN,
            LEFT,
            RIGHT
        }

        private Activity activity;
        private BubbleViews views;
        private int style;

        /**
         * applyArrowOffset checks these in order: centered, then rightOffset, then leftOffset.
         * Offsets start at 0, and only positive values move the arrow.
         */
        private boolean centered;
        private int rightOffset;
        private int leftOffset;

        /**
         * Stays DOWN until a show method changes it. Without one, applyArrowOffset still positions
         * the down arrow, even though applyStyle left it GONE.
         */
        private Direction direction = Direction.DOWN;

        public GuideBubbleBuilder(Activity activity, int style) {
            popup = new GuideOverlay(activity);
            this.style = style;
            this.activity = activity;

            // Inflated with a null parent, so the root's own layout_ attributes are ignored. The
            // children keep their RelativeLayout params, which applyArrowOffset casts.
            View view = activity.getLayoutInflater().inflate(R.layout.ppq_guide_bubble_view_layout, null);

            views = new BubbleViews(view);
            // Registers the inflated bubble with the overlay before any caller setters run.
            setArrowAnchor(view);
            setDismissOnTouch(true);

            // Styling runs after the view lookups it depends on.
            applyStyle();
        }

        private void applyStyle() {

            // style 1 is the purple bubble, anything else the white one
            if (style == 1) {
                views.upArrow.setImageResource(R.drawable.ppq_guide_arrow_purple_up);
                views.downArrow.setImageResource(R.drawable.ppq_guide_arrow_purple_down);
                views.leftArrow.setImageResource(R.drawable.ppq_guide_arrow_purple_down);
                views.rightArrow.setImageResource(R.drawable.ppq_guide_arrow_purple_down);
                views.text.setBackgroundResource(R.drawable.ppq_guide_bubble_bg_purple);
                views.text.setTextColor(activity.getResources().getColor(R.color.ppq_white));
            } else {
                views.upArrow.setImageResource(R.drawable.ppq_guide_arrow_white_up);
                views.downArrow.setImageResource(R.drawable.ppq_guide_arrow_white_down);
                views.leftArrow.setImageResource(R.drawable.ppq_guide_arrow_white_left);
                views.rightArrow.setImageResource(R.drawable.ppq_guide_arrow_white_right);
                views.text.setBackgroundResource(R.drawable.ppq_guide_bubble_bg_white);
                views.text.setTextColor(activity.getResources().getColor(R.color.pp_color_222222));
            }

            // All optional parts start hidden. Each show method reveals its own arrow, and setText
            // makes the text visible again.
            views.leftImage.setVisibility(View.GONE);
            views.rightImage.setVisibility(View.GONE);
            views.upArrow.setVisibility(View.GONE);
            views.downArrow.setVisibility(View.GONE);
            views.leftArrow.setVisibility(View.GONE);
            views.rightArrow.setVisibility(View.GONE);
        }

        /**
         * Returns this so calls can be chained. setTextRes resolves a string resource and goes
         * through here.
         */
        public GuideBubbleBuilder setText(String text) {
            views.text.setVisibility(View.VISIBLE);
            views.text.setText(text);
            return this;
        }

        /**
         * Picks the arrow that matches direction, positions it, then passes it to the overlay
         * through setBackgroundView. Example: showDown plus setRightOffset(24) gives the down
         * arrow ALIGN_PARENT_RIGHT and a 24 px right margin. With rightOffset 0 and leftOffset 16,
         * it only gets a 16 px left margin.
         */
        private void applyArrowOffset() {

            ImageView arrow = null;

            switch (direction) {
                case UP:
                    arrow = views.upArrow;
                    break;

                case DOWN:
                    arrow = views.downArrow;
                    break;

                case LEFT:
                    arrow = views.leftArrow;
                    break;

                case RIGHT:
                    arrow = views.rightArrow;
                    break;

                default:
                    arrow = views.downArrow;
                    break;
            }

            // At most one branch applies. A positive rightOffset wins over leftOffset, and both
            // are ignored when centered is true.
            if (centered) {
                RelativeLayout.LayoutParams arrowLayoutParam = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                arrowLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (rightOffset > 0) {
                RelativeLayout.LayoutParams arrowLayoutParam = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                arrowLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                setRightMargin(arrow, rightOffset);

            } else if (leftOffset > 0) {

                setLeftMargin(arrow, leftOffset);
            }

            setBackgroundView(arrow);
        }


        public GuideBubbleBuilder setTextRes(int stringRes) {
            setText(activity.getResources().getString(stringRes));
            return this;
        }

        /**
         * Sets the direction, reveals the up arrow, and passes true and 4 to the overlay. Because
         * this calls setPosition, it overwrites any earlier position, so call setPosition after it
         * to change the position.
         */
        public GuideBubbleBuilder showUp() {
            direction = Direction.UP;
            views.upArrow.setVisibility(View.VISIBLE);
            setFocusable(true);
            setPosition(4);
            return this;
        }

        /**
         * Same pattern as showUp, with the down arrow and position 3.
         */
        public GuideBubbleBuilder showDown() {
            direction = Direction.DOWN;
            views.downArrow.setVisibility(View.VISIBLE);
            setFocusable(true);
            setPosition(3);
            return this;
        }


        /**
         * Unlike showUp and showDown, this leaves the overlay's setCentered value unchanged. It
         * passes position 1.
         */
        public GuideBubbleBuilder showRight() {
            direction = Direction.RIGHT;
            views.rightArrow.setVisibility(View.VISIBLE);
            setPosition(1);
            return this;
        }

        /**
         * Pixel value read during build by applyArrowOffset. It is used only when rightOffset is
         * not positive.
         */
        public GuideBubbleBuilder setLeftOffset(int pixelOffset) {
            leftOffset = pixelOffset;
            return this;
        }

        /**
         * Pixel value. When positive, build also aligns the arrow to its parent's right edge.
         */
        public GuideBubbleBuilder setRightOffset(int pixelOffset) {
            rightOffset = pixelOffset;
            return this;
        }

        public GuideBubbleBuilder setAnchor(View view) {
            popup.setTarget(view);
            return this;
        }

        public GuideBubbleBuilder setPosition(int position) {
            popup.setPosition(position);
            return this;
        }

        public GuideBubbleBuilder setOffset(int offset) {
            popup.setVerticalSpacing(offset);
            return this;
        }

        public GuideBubbleBuilder setFocusable(boolean focusable) {
            popup.setCentered(focusable);
            return this;
        }

        public GuideBubbleBuilder setOutsideTouchable(boolean outsideTouchable) {
            popup.setIgnoreStatusBar(outsideTouchable);
            return this;
        }

        public GuideBubbleBuilder setArrowAnchor(View view) {
            popup.setGuideView(view);

            return this;
        }

        public GuideBubbleBuilder setAnimationStyle(int resId) {
            popup.setAutoDismissDelay(resId);
            return this;
        }

        private GuideBubbleBuilder setBackgroundView(View view) {
            popup.setAnchor(view);
            return this;
        }

        public GuideBubbleBuilder setTouchable(boolean touchable) {
            popup.setDismissOnTouch(touchable);
            return this;
        }

        public GuideBubbleBuilder setDismissOnTouch(boolean dismissOnTouch) {
            popup.setAnimate(dismissOnTouch);
            return this;
        }

        /**
         * Call this only after text, images, direction and offsets are set, because padding and
         * arrow placement are computed here from their current state. The returned overlay has
         * already been shown.
         */
        public GuideOverlay build() {
            adjustTextPadding();
            popup.show();
            return popup;
        }

        /**
         * Multi-line text skips the margin tweak; the arrow is placed for any text.
         */
        private void adjustTextPadding() {
            String text = views.text.getText().toString();
            if (!(text.contains("\n") || text.contains("\r\n"))) {
                // Only the first visible image is handled. If both images are visible, the right
                // image and its spacing are left unchanged.
                if (views.leftImage.getVisibility() == View.VISIBLE) {
                    setLeftMargin(views.text, LayoutUtils.dpToPxTyped(activity, 34f));
                    views.text.setPadding(LayoutUtils.dpToPxTyped(activity, -27f), 0, LayoutUtils.dpToPxTyped(activity, 20f), 0);
                } else if (views.rightImage.getVisibility() == View.VISIBLE) {
                    setLeftMargin(views.rightImage, LayoutUtils.dpToPxTyped(activity, -27f));
                    views.text.setPadding(LayoutUtils.dpToPxTyped(activity, 20f), 0, LayoutUtils.dpToPxTyped(activity, -27f), 0);
                }
            }
            applyArrowOffset();
        }

    }
}
