/*
 * A subscribe toggle that shows normal or subscribed text and background, and animates the switch
 * when a tap leads to a subscribed state. A tap only records pendingSubscribe and forwards the
 * click to the outer listener. The caller then reports the real state through setSubscribeState,
 * which enables the button. It either applies that state at once or, for a pending subscribe on a
 * laid-out button, runs onSubscribed. That path shows an optional toast, fades the text and hides
 * the button. When the image is a Lottie view, it also plays the animation and then restores the
 * subscribed look through timed posts.
 */
package org.velreren.basecore.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.widget.R;

public class FilmSubscribeButton extends RelativeLayout implements View.OnClickListener {

    private View button;
    private TextView textView;
    private ImageView animationView;
    private OnClickListener clickListener;
    private String normalText;
    private String selectedText;
    private String toastText;
    /**
     * Set by a tap while not selected, and cleared only when setSubscribeState(true) takes the
     * animated path.
     */
    private boolean pendingSubscribe;
    /**
     * Sampled on each selected report. Zero means the button has not been laid out yet, so the
     * static subscribed look is used instead of the animation.
     */
    private int buttonWidth;

    public FilmSubscribeButton(Context context) {
        super(context);
        initViews();
    }

    public FilmSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FilmSubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Loads the drawable by resource id and applies it to the inner clickable view, not to this
     * layout.
     */
    public void setBackgroud(int id) {
        if (button != null)
            button.setBackgroundDrawable(getContext().getResources().getDrawable(id));
    }

    public void setTextColor(int color) {
        if (this.textView != null) {
            this.textView.setTextColor(color);
        }
    }

    public TextView getTxt() {
        return textView;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
    }

    /**
     * Runs from every constructor before any setter can be called, so each null check loads the
     * default string resource.
     */
    private void initViews() {
        if (normalText == null) {
            normalText = getContext().getString(R.string.subscribe_txt_normal);
        }
        if (selectedText == null) {
            selectedText = getContext().getString(R.string.subscribe_txt_done);
        }
        if (toastText == null) {
            toastText = getContext().getString(R.string.subscirbe_txt_toast);
        }
        // If inflating or configuring the Lottie-based layout throws, the catch block builds the
        // same views from a plain layout.
        try {
            View buttonLayout = inflate(getContext(), R.layout.layout_button_film_subscribe, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(buttonLayout, lp);
            animationView = (ImageView) buttonLayout.findViewById(R.id.img_c);
            if (animationView instanceof LottieAnimationView) {
                ((LottieAnimationView) animationView).setAnimation("sub.json", LottieAnimationView.CacheStrategy.None);
            }
            animationView.setVisibility(View.GONE);
            textView = (TextView) buttonLayout.findViewById(R.id.txt);
            button = buttonLayout.findViewById(R.id.btn_click);
            button.setOnClickListener(this);
            // The button stays disabled until the first setSubscribeState call, so taps made
            // before the state is known do nothing.
            button.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the layout without the Lottie animation
            View buttonLayout = inflate(getContext(), R.layout.layout_button_subscribe_1, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(buttonLayout, lp);
            animationView = (ImageView) buttonLayout.findViewById(R.id.img_c);
            animationView.setVisibility(View.GONE);
            textView = (TextView) buttonLayout.findViewById(R.id.txt);
            button = buttonLayout.findViewById(R.id.btn_click);
            button.setOnClickListener(this);
            button.setEnabled(false);
        }
    }

    /**
     * Overridden to store the outer listener instead of attaching it to this layout. On each tap
     * the listener receives this view rather than the inner button.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        this.clickListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Only a tap on an unsubscribed button arms the animated path.
        if (!button.isSelected()) {
            pendingSubscribe = true;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    public void setSubscribeState(boolean isSelected) {
        button.setEnabled(true);
        if (isSelected) {
            buttonWidth = button.getWidth();
            // Example: a tap on an unsubscribed button 200 px wide, followed by
            // setSubscribeState(true), runs the animation. The same report without a prior tap, or
            // at width 0, jumps straight to the subscribed look.
            if (pendingSubscribe && buttonWidth > 0) {
                pendingSubscribe = false;
                onSubscribed();
            } else {
                button.setSelected(true);
                textView.setText(selectedText);
                textView.setAlpha(1f);
                setTextColor(0xFF23D41E);
                setBackgroud(R.drawable.bg_film_btn_green);
            }
        } else {
            button.setSelected(false);
            setBackgroud(R.drawable.round_rect_green);
            setTextColor(Color.WHITE);
            textView.setText(normalText);
            textView.setAlpha(1f);
        }
    }

    private void hideText() {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
        alphaAnimation.setDuration(300).start();
    }

    private void showText() {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        alphaAnimation.setDuration(300).start();
    }

    /**
     * Disabling the button blocks taps during the sequence. The 300 ms delay matches the text
     * fade, so the button is hidden only once its text has faded out.
     */
    private void onSubscribed() {
        if (!TextUtils.isEmpty(toastText))
            ToastUtils.showToast(getContext(), toastText);
        hideText();
        button.setEnabled(false);
        animationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.GONE);
                showSubscribedState();
            }
        }, 300);

    }

    /**
     * After playback starts, the text returns over a transparent button at 1230 ms. At 2300 ms the
     * animation view is hidden and the green background, enabled state and selected state are
     * restored. Without Lottie, the selected state is applied at once and the text fades back in.
     */
    private void showSubscribedState() {
        if (animationView instanceof LottieAnimationView) {
            animationView.setVisibility(View.VISIBLE);
            // A playback failure is only logged, and the timed steps still run so the button
            // returns to its subscribed look.
            try {
                ((LottieAnimationView) animationView).playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            animationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTextColor(0xFF23D41E);
                    textView.setText(selectedText);
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setVisibility(View.VISIBLE);
                    showText();
                }
            }, 1230);
            animationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.setVisibility(View.GONE);
                    setBackgroud(R.drawable.bg_film_btn_green);
                    button.setEnabled(true);
                    button.setSelected(true);
                }
            }, 2300);
        } else {
            button.setEnabled(true);
            button.setSelected(true);
            textView.setText(selectedText);
            button.setVisibility(View.VISIBLE);
            showText();
        }

    }

}
