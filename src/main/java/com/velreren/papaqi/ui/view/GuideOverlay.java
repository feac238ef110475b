/*
 * Shows a guide view on top of the activity's content frame in one of three modes, chosen in
 * show(). With a target view it waits for the target's layout and places the guide beside the
 * target; with tip items it draws a HighlightOverlayView; otherwise it covers the screen with the
 * guide view. Settings come from the setters or from Builder and must be in place before show(),
 * which also stores this overlay in the static current reference. dismiss(), an auto-dismiss timer
 * or touch handlers remove the overlay, with an optional scale-out animation, then clear current
 * and notify the dismiss listener.
 */
package com.velreren.papaqi.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuideOverlay {
    /**
     * Points at the overlay most recently shown; removeOverlay clears it only while it still
     * points at that overlay.
     */
    public static WeakReference<GuideOverlay> current;
    /**
     * Set true by show() and false as soon as dismiss() begins, so it can read false while the
     * scale-out animation is still running.
     */
    private boolean showing = false;
    private boolean dismissOnTouch = true;
    /**
     * When false, the overlay's touch listeners in simple mode consume touches so views underneath
     * get none; in target mode it also makes a click anywhere on the overlay dismiss it.
     */
    private boolean passTouch = true;
    /**
     * Set false by the simple mode when it finds a cancelable target, so that only that target
     * dismisses the overlay.
     */
    private boolean dismissOnClick = true;
    private boolean animate = false;

    private int offsetX;

    private int offsetY;

    private int verticalSpacing;

    // 1 left, 2 right, 3 top, 4 bottom of the target
    private int position;

    /**
     * When true, the guide is centred on the target along the side it sits on, rather than lining
     * up with the target's top or left edge.
     */
    private boolean centered;

    /**
     * When false and the window is not full screen, the status bar height is taken from the
     * target's window position before placing the guide.
     */
    private boolean ignoreStatusBar;

    private boolean showHighlight;

    private boolean dimBackground;

    /**
     * A non-null target selects the mode that places the guide beside this view.
     */
    private View targetView;

    private View guideView;

    /**
     * Used to shift the guide along the top or bottom edge and as the horizontal pivot for the
     * animations; updatePivot reads it without a null check, so setAnchor must be called before
     * animating.
     */
    private View anchorView;

    /**
     * A positive resource id replaces guideView with an ImageView of that image in showAtTarget.
     */
    private int imageResId;

    /**
     * Milliseconds the target mode waits after show() before it reads the target's size.
     */
    private int showDelay = 200; // default delay from parent attached

    private OnDismissListener dismissListener;

    private View.OnClickListener clickListener, cancelableTargetListener;

    private Activity activity;

    private int horizontalSpacing;

    private ViewGroup contentContainer;

    private ViewGroup overlayView;

    /**
     * A guide size; when either is not positive, showAtTarget measures the guide unconstrained and
     * keeps the measured size here.
     */
    private int width, height;

    /**
     * For left or right placement the guide's bottom lines up with the target's bottom; for top or
     * bottom placement the guide's right edge lines up with the target's right edge.
     */
    private boolean alignOpposite;

    private View.OnClickListener highlightClickListener;

    /**
     * Milliseconds until dismissRunnable runs; zero or less turns the timer off.
     */
    private int autoDismissDelay;

    /**
     * Posted on the overlay for the auto-dismiss, and removed in removeOverlay so a pending run
     * cannot fire after the overlay is gone.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * A non-empty list selects the highlight mode, but only when no target view is set.
     */
    private List<HighlightTarget> tipItems = new ArrayList<HighlightTarget>();

    private int backgroundColor;

    /**
     * A positive id names a view inside the guide that, in simple mode, becomes the only view that
     * dismisses the overlay.
     */
    private int targetViewId;

    public GuideOverlay(Activity activity) {
        this.activity = activity;
    }

    public static Builder createBuilder(Activity activity) {
        return new Builder(activity);
    }

    public GuideOverlay setTarget(View target) {
        this.targetView = target;
        return this;
    }

    public GuideOverlay setPosition(int position) {
        this.position = position;
        return this;
    }

    public GuideOverlay setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    public GuideOverlay setIgnoreStatusBar(boolean ignore) {
        ignoreStatusBar = ignore;
        return this;
    }

    public GuideOverlay setDismissOnTouch(boolean dismiss) {
        this.dismissOnTouch = dismiss;
        return this;
    }

    public GuideOverlay setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public void setAnchor(View anchor) {
        this.anchorView = anchor;
    }

    public GuideOverlay setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        return this;
    }


    public GuideOverlay setGuideView(View guide) {
        guideView = guide;
        return this;
    }

    public GuideOverlay setAutoDismissDelay(int delay) {
        autoDismissDelay = delay;
        return this;
    }

    /**
     * current is set here, before the overlay is on screen, so in target mode it already points at
     * this overlay during the show delay.
     */
    public void show() {
        showing = true;
        current = new WeakReference<GuideOverlay>(this);

        contentContainer = (ViewGroup) activity.findViewById(android.R.id.content);

        if (targetView != null) {
            overlayView = new FrameLayout(activity);

            // After the delay, a target that already has a width is placed at once; otherwise
            // ShowOnLayoutListener waits for its next layout pass.
            targetView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (targetView.getWidth() > 0) {
                        showAtTarget();
                    } else {
                        targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ShowOnLayoutListener());
                    }
                }
            }, showDelay);

        } else if (tipItems != null && tipItems.size() > 0) {
            // This mode creates its own HighlightOverlayView inside showTips, so no FrameLayout is
            // made here.
            showTips();
        } else {
            overlayView = new FrameLayout(activity);
            showSimpleGuide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private void showTips() {
        // Turns on hardware acceleration for the window before the highlight view is created.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        overlayView = new HighlightOverlayView(activity);
        ((HighlightOverlayView) overlayView).setTargets(tipItems);
        ((HighlightOverlayView) overlayView).setBackgroundColor(backgroundColor);

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dismissOnTouch) {
                    dismiss();
                }
                // Returns true, so every touch is consumed and views underneath get none, whether
                // or not it dismisses.
                return true;
            }
        });

        // The overlay is added to the content frame only when a guide view exists; the bottom
        // margin keeps the guide above the navigation bar.
        if (guideView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.bottomMargin = LayoutUtils.getNavigationBarHeight(activity);
            overlayView.addView(guideView, params);
            contentContainer.addView(overlayView);
        }
    }

    private void showSimpleGuide() {
        // Returns early if the guide view already has a parent, which stops a second show from
        // adding it again.
        if (guideView != null && guideView.getParent() != null) {
            return;
        }
        setPassTouch(false); // set false to prevent other widgets from click
        showing = true;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overlayView.addView(guideView, params);

        contentContainer.addView(overlayView, params);

        // With a cancelable target, setDismissOnClick(false) stops the overlay's own touch
        // listener from dismissing, so only touches on that target close it.
        if (targetViewId > 0) {
            View cancelableTarget = guideView.findViewById(targetViewId);
            if (cancelableTarget != null) {
                setDismissOnClick(false);
                cancelableTarget.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touch listeners fire for each motion event of a gesture, so dismiss and
                        // the target listener can run more than once for one tap.
                        if (dismissOnTouch) {
                            dismiss();
                        }
                        if (cancelableTargetListener != null) {
                            cancelableTargetListener.onClick(v);
                        }
                        return !passTouch;
                    }
                });
            }
        }
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both flags must be true. Returning !passTouch, which is false here, means the
                // touch is consumed.
                if (dismissOnClick && dismissOnTouch) {
                    dismiss();
                }
                return !passTouch;
            }
        });


        // The guide's click runs the caller's listener first and dismisses only if dismissOnClick
        // is still true.
        if (clickListener != null) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });
        }

        if (autoDismissDelay > 0) {
            overlayView.postDelayed(dismissRunnable, autoDismissDelay);
        }

        if (autoDismissDelay > 0) {
            overlayView.postDelayed(dismissRunnable, autoDismissDelay);
        }
    }

    /**
     * Returns early if the overlay was already removed or the guide is already attached, so a late
     * layout callback cannot place the guide twice.
     */
    private void showAtTarget() {
        if (overlayView == null || (guideView != null && guideView.getParent() != null)) {
            return;
        }
        int[] location = new int[2];
        // The target's position in window coordinates; topOffset below turns it into a position
        // inside the content frame.
        targetView.getLocationInWindow(location);

        if (dimBackground) {
            overlayView.setBackgroundColor(Color.parseColor("#99000000"));
        }

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(containerParams);

        if (imageResId > 0) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(imageResId);

            guideView = imageView;
        }

        FrameLayout.LayoutParams lp;
        if (width > 0 && height > 0) {
            lp = new FrameLayout.LayoutParams(width, height);
            guideView.setLayoutParams(lp);
        } else { // no size given: wrap content and take the measured size
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            guideView.setLayoutParams(lp);
            // Unspecified specs let the guide measure at its natural size, which then sets width
            // and height for the placement maths.
            guideView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = guideView.getMeasuredWidth();
            height = guideView.getMeasuredHeight();
        }

        int topOffset = 0;
        if (!LayoutUtils.isFullScreen(activity) && !ignoreStatusBar) {
            topOffset = LayoutUtils.getStatusBarHeight(activity);
        }

        // For example, a target at window y 500 under a 50 px status bar gets top 450; with height
        // 100, bottom is 550.
        int top = location[1] - topOffset;
        int left = location[0];
        int right = left + targetView.getWidth();
        int bottom = top + targetView.getHeight();

        int ancellaryOffset = 0;
        switch (position) {
            case 1: // left
                // Left placement puts the guide's right edge horizontalSpacing to the left of the
                // target; right placement below uses offsetX instead.
                lp.leftMargin = left - width - horizontalSpacing;

                if (alignOpposite) {
                    lp.topMargin = top - height + targetView.getHeight() + verticalSpacing;
                } else {
                    int itemCenter = top;
                    if (centered) {
                        // Centring example: target top 450 and height 100 with a 40 px guide gives
                        // 450 + 50 - 20 = 480.
                        itemCenter = top + targetView.getHeight() / 2 - height / 2;
                    }
                    lp.topMargin = itemCenter + offsetY;
                }

                break;
            case 2: // right
                lp.leftMargin = right + offsetX;

                if (alignOpposite) {
                    lp.topMargin = top - height + targetView.getHeight() + verticalSpacing;
                } else {
                    int itemCenter = top;
                    if (centered) {
                        itemCenter = top + targetView.getHeight() / 2 - height / 2;
                    }
                    lp.topMargin = itemCenter + offsetY;
                }

                break;

            case 3: // top
                // The guide's bottom sits verticalSpacing above the target: top 450, height 80 and
                // spacing 10 give a top margin of 360.
                lp.topMargin = top - height - verticalSpacing;

                if (alignOpposite) {
                    lp.leftMargin = left - width + targetView.getWidth() + horizontalSpacing;
                } else {
                    if (anchorView != null) {
                        ViewGroup.MarginLayoutParams anchorLp = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
                        // If the anchor has both margins set, the right-margin formula below
                        // replaces this one. Example: a guide 200 wide and an anchor with left
                        // margin 30 and width 40 gives 100 - 30 - 20 = 50.
                        if (anchorLp.leftMargin > 0) {
                            ancellaryOffset = width / 2 - anchorLp.leftMargin - anchorView.getMeasuredWidth() / 2;
                        }
                        if (anchorLp.rightMargin > 0) {
                            ancellaryOffset = -width / 2 + anchorLp.rightMargin + anchorView.getMeasuredWidth() / 2;
                        }
                    }

                    int itemCenter = left;
                    if (centered) {
                        // Example: target left 100 and width 120 with a guide 200 wide gives 100 +
                        // 60 - 100 = 60.
                        itemCenter = left + targetView.getWidth() / 2 - width / 2;
                    }
                    lp.leftMargin = itemCenter + offsetX + ancellaryOffset;
                }

                break;
            case 4: // bottom
                // Bottom placement ignores verticalSpacing and uses only offsetY below the target.
                lp.topMargin = bottom + offsetY;

                if (alignOpposite) {
                    lp.leftMargin = left - width + targetView.getWidth() + horizontalSpacing;
                } else {
                    if (anchorView != null) {
                        ViewGroup.MarginLayoutParams anchorLp = (ViewGroup.MarginLayoutParams) anchorView.getLayoutParams();
                        if (anchorLp.leftMargin > 0) {
                            ancellaryOffset = width / 2 - anchorLp.leftMargin - anchorView.getMeasuredWidth() / 2;
                        }
                        if (anchorLp.rightMargin > 0) {
                            ancellaryOffset = -width / 2 + anchorLp.rightMargin + anchorView.getMeasuredWidth() / 2;
                        }
                    }

                    int itemCenter = left;
                    if (centered) {
                        itemCenter = left + targetView.getWidth() / 2 - width / 2;
                    }
                    lp.leftMargin = itemCenter + offsetX + ancellaryOffset;
                }

                break;
        }

        // Puts a bitmap copy of the target at the target's own spot on the overlay, so it stays
        // visible above any dim colour, and gives it the target's id. A click on it calls
        // highlightClickListener, which must be set, then dismisses.
        if (showHighlight) {
            ImageView imageView = new ImageView(activity);
            FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imgLp.topMargin = top;
            imgLp.leftMargin = left;
            Bitmap targetImage = LayoutUtils.getViewBitmap(targetView);
            imageView.setImageBitmap(targetImage);
            imageView.setLayoutParams(imgLp);
            overlayView.addView(imageView);

            imageView.setId(targetView.getId());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightClickListener.onClick(v);
                    dismiss();
                }
            });
        }

        // add click listener
        if (clickListener != null) {
            // Unlike the simple mode, a guide click here always dismisses after calling the
            // caller's listener.
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                    dismiss();
                }
            });
        }

        overlayView.addView(guideView);
        contentContainer.addView(overlayView);

        // Waits for the first layout after attach, so the guide has real sizes for the pivot; the
        // listener removes itself, so the entrance animation runs only once.
        guideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API 16 brought removeOnGlobalLayoutListener; older versions only have the
                // deprecated spelling.
                if (Build.VERSION.SDK_INT >= 16) {
                    guideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    guideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (animate) {
                    animateIn();
                }
            }
        });

        // When both this and !passTouch apply, the second click listener replaces this one; both
        // only dismiss.
        if (dimBackground) { // dismiss on click at other place except guide view
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // does not handle touch event on parent container
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLogger.logDebug("guide", "__________________");
                if (passTouch) {
                    if (dismissOnTouch) {
                        dismiss();
                    }
                }
                // Returns false, so the touch still goes on to the overlay's click listener and to
                // views underneath.
                return false;
            }
        });

        if (!passTouch) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (autoDismissDelay > 0) {
            overlayView.postDelayed(dismissRunnable, autoDismissDelay);
        }
    }

    /**
     * Scales the guide from 0 up to 1.1 and back to 1 over 500 ms, around the pivot set by
     * updatePivot.
     */
    private void animateIn() {
        if (overlayView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(guideView, "scaleX", 0f, 1.1f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(guideView, "scaleY", 0f, 1.1f, 1f);

        updatePivot();

        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.play(scaleAnimX).with(scaleAnimY);
        set.start();
    }


    private void animateOut() {
        if (overlayView == null) {
            return;
        }

        // Cancels a legacy view Animation on the guide, if any, before the property animators
        // start.
        Animation currentAnim = guideView.getAnimation();
        if (currentAnim != null) {
            currentAnim.cancel();
        }
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(guideView, "scaleX", 1f, 1.1f, 0f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(guideView, "scaleY", 1f, 1.1f, 0f);

        updatePivot();

        set.setDuration(400);
        set.setInterpolator(new LinearInterpolator());
        set.play(scaleAnimX).with(scaleAnimY);

        // The overlay is removed only when the scale-out ends, so it stays on screen for the 400
        // ms animation.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeOverlay();
            }
        });
        set.start();
    }

    /**
     * pivotX is the anchor's horizontal centre in its parent's coordinates. Top placement pivots
     * on the guide's bottom edge and bottom placement on its top edge, so the guide grows from the
     * side facing the target.
     */
    private void updatePivot() {
        if (guideView == null) {
            return;
        }
        guideView.setPivotX(anchorView.getLeft() + anchorView.getWidth() / 2);
        if (position == 3) { // 以底边为圆心
            guideView.setPivotY(guideView.getHeight());
        } else if (position == 4) { // 以顶边为圆心
            guideView.setPivotY(0);
        }
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setPassTouch(boolean passTouch) {
        this.passTouch = passTouch;
    }

    /**
     * A null overlayView means the overlay was never built or has already been removed, so repeat
     * calls then do nothing.
     */
    public void dismiss() {
        if (overlayView != null) {
            showing = false;
            if (animate) {
                animateOut();
            } else {
                removeOverlay();
            }
        }
    }

    private void removeOverlay() {
        if (overlayView != null) {
            // The identity check keeps a newer overlay registered in current from being cleared by
            // an older one.
            if (current != null && current.get() == this) {
                current.clear();
                current = null;
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
            overlayView.removeCallbacks(dismissRunnable);
            // Looks up the content frame again instead of using contentContainer, and nulls
            // overlayView so later dismiss calls stop early.
            ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            parent.removeView(overlayView);
            overlayView = null;
        }
    }

    public void setOnDimissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setCancelableTargetClickListener(View.OnClickListener listener) {
        cancelableTargetListener = listener;
    }

    /**
     * Gathers a subset of the overlay's settings; show() and build() both call the overlay's
     * show(), so only one of them should be called.
     */
    public static class Builder {
        public GuideOverlay overlay;

        public Builder(Activity activity) {
            overlay = new GuideOverlay(activity);
        }

        public Builder setGuideView(View guideView) {
            overlay.setGuideView(guideView);
            return this;
        }

        public Builder setAutoDismissDelay(int delay) {
            overlay.setAutoDismissDelay(delay);
            return this;
        }

        public Builder setTarget(View target) {
            overlay.setTarget(target);
            return this;
        }

        public Builder setPosition(int position) {
            overlay.setPosition(position);
            return this;
        }

        /** The same as build(): shows the overlay and returns it. */
        public GuideOverlay show() {
            return build();
        }

        public GuideOverlay build() {
            overlay.show();
            return overlay;
        }
    }

    public interface OnDismissListener {
        public void onDismiss(GuideOverlay view);
    }

    /**
     * Used when the target had no width when checked; on the next layout it removes itself, then
     * places the guide.
     */
    public class ShowOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) {
                targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            showAtTarget();
        }
    }
}
