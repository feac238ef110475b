/*
 * A subscribe button that shows its normal or subscribed text and, when a subscribe follows a
 * click, plays a shrink, Lottie and restore sequence. A click on the inflated inner layout sets
 * the animate flag if the button is not yet selected, then forwards the click to the caller's
 * listener with this widget as the source. When setSubscribeState(true) is called next, the width
 * collapses to about the height, the Lottie view plays, the selected state is shown, and the width
 * springs back. The timing runs through posted delays and animator callbacks that share
 * buttonWidth and the single width update listener. The button stays disabled until
 * setSubscribeState is first called, and it is disabled again for the whole sequence.
 */
package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.widget.R;

public class SubscribeButton extends RelativeLayout implements View.OnClickListener {

    private ImageView animImageView;
    private TextView textView;
    private View buttonView;
    /**
     * Full width captured when the selected state is requested; both width animations and the
     * final layout reset use it, so it must be measured (above 0) before animating.
     */
    private int buttonWidth;
    private String selectedText;
    private String normalText;
    private String toastText;
    /**
     * Set by onClick or setToAnima and cleared by setSubscribeState, so each armed click plays the
     * animation at most once.
     */
    private boolean animate;
    private SubscribeAnimationListener animationListener;

    public SubscribeButton(Context context) {
        super(context);
        initViews();
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Applies the drawable to the inflated inner layout, which is the part that shows the selected
     * and pressed states, not to this outer container.
     */
    public void setBackgroud(int resId) {
        if (buttonView != null) {
            buttonView.setBackgroundDrawable(getContext().getResources().getDrawable(resId));
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public TextView getTxt() {
        return textView;
    }

    /**
     * 设置已订阅的txt
     *
     * @param selectedText
     */
    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    /**
     * 设置未订阅的txt
     *
     * @param normalText
     */
    public void setNormalText(String normalText) {
        this.normalText = normalText;
    }

    /**
     * The text defaults come from string resources, and the setters replace them afterwards. The
     * inner layout is added with MATCH_PARENT params, which the width animations later change
     * directly.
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
        try {
            View subscribeLayout = inflate(getContext(), R.layout.layout_button_subscribe, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);// 设置动画View水平居中
            addView(subscribeLayout, layoutParams);
            animImageView = (ImageView) subscribeLayout.findViewById(R.id.img_c);
            // Only a LottieAnimationView gets the subscribe.json animation; the catch branch below
            // uses a second layout and skips this setup.
            if(animImageView instanceof LottieAnimationView ){
                ((LottieAnimationView)animImageView).setAnimation("subscribe.json", LottieAnimationView.CacheStrategy.None);
            }
            animImageView.setVisibility(GONE);

            textView = (TextView) subscribeLayout.findViewById(R.id.txt);
            buttonView = subscribeLayout;
            buttonView.setOnClickListener(this);
            // The button starts disabled and only becomes clickable once setSubscribeState reports
            // a known state.
            buttonView.setEnabled(false);
        } catch (Exception e) { // 加载失败，显示备用布局
            e.printStackTrace();
            // Runs if inflating or setting up the first layout throws; the second layout is wired
            // the same way but without the Lottie setup, so playLottieAnimation takes its plain
            // delay path.
            View subscribeLayout = inflate(getContext(), R.layout.layout_button_subscribe_1, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);// 设置动画View水平居中
            addView(subscribeLayout, layoutParams);

            animImageView = (ImageView) subscribeLayout.findViewById(R.id.img_c);
            animImageView.setVisibility(GONE);

            textView = (TextView) subscribeLayout.findViewById(R.id.txt);
            buttonView = subscribeLayout;
            buttonView.setOnClickListener(this);
            buttonView.setEnabled(false);
        }
    }

    /**
     * Caller's listener. Clicks reach it only through onClick, because the override below stores
     * it instead of registering it on this view.
     */
    private View.OnClickListener clickListener;

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View view) {
        // The animation is armed only for a click from the unselected state; an unsubscribe click
        // leaves animate unchanged.
        if (!buttonView.isSelected()) {
            animate = true;
        }
        if (clickListener != null) {
            clickListener.onClick(SubscribeButton.this);
        }
    }

    public void setToAnima(boolean needAnimation) {
        this.animate = needAnimation;
    }

    public void setToastText(String toastText){
        this.toastText=toastText;
    }

    /**
     * Enables the button, then either animates into the selected state or applies the state at
     * once. The animation runs only when armed and when the width is known. For example, with a
     * width of 0 before layout the text is switched without animating.
     */
    public void setSubscribeState(boolean selected) {
        buttonView.setEnabled(true);
        if (selected) {
            buttonWidth = buttonView.getWidth();
            if (animate && buttonWidth>0) {
                animate = false;
                playSelectAnimation();
            } else {
                buttonView.setSelected(true);
                textView.setText(selectedText);
                textView.setAlpha(1f);
            }
        } else {
            buttonView.setSelected(false);
            textView.setText(normalText);
            textView.setAlpha(1f);
        }
    }

    private void fadeOutText() {
        ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f).setDuration(300).start();
    }

    private void fadeInText() {
        ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    /**
     * Runs in this order: the toast, a 300 ms text fade out, a 600 ms width collapse, then Lottie
     * at 400 ms. The button stays disabled until the restore animator ends.
     */
    private void playSelectAnimation() {
        if (!TextUtils.isEmpty(toastText)) {
            ToastUtils.showToast(getContext(), toastText);
        }
        fadeOutText();
        buttonView.setEnabled(false);//禁用点击
        int buttonHeight = buttonView.getHeight();
        // Moves the width from the full width to the height with overshoot. For example, with a
        // width of 200 and a height of 60 the values are 200, 48, 72, 54 and finally 60.
        ValueAnimator bloatAnimator = ValueAnimator.ofFloat(buttonWidth, buttonHeight * 0.8f, buttonHeight * 1.2f, buttonHeight * 0.9f, buttonHeight);
        bloatAnimator.setDuration(600);
        bloatAnimator.addUpdateListener(widthUpdateListener);
        bloatAnimator.start();
        // Starts the Lottie part 400 ms in, while the collapse (600 ms) is still running.
        animImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLottieAnimation();
            }
        }, 400);

    }

    /**
     * Both branches wait 600 ms before hiding the image and showing the selected state. Only the
     * Lottie branch shows and plays the image first, and any failure in playAnimation is only
     * logged.
     */
    private void playLottieAnimation() {
        if(animImageView instanceof LottieAnimationView){
            animImageView.setVisibility(VISIBLE);
            try {
                ((LottieAnimationView)animImageView).playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            animImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animImageView.setVisibility(GONE);
                    showSelectedState();
                }
            }, 600);
        }else {
            animImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animImageView.setVisibility(GONE);
                    showSelectedState();
                }
            }, 600);
        }
    }

    /**
     * Switches to the selected text and fires onSubscribed before the text fades in and the width
     * is restored.
     */
    private void showSelectedState() {
        buttonView.setSelected(true);
        textView.setText(selectedText);
        if (animationListener != null) {
            animationListener.onSubscribed(buttonView, textView);
        }
        fadeInText();
        //恢复形态
        ValueAnimator restoreAnimator = ValueAnimator.ofFloat(buttonView.getHeight(), buttonWidth * 1.1f, buttonWidth * 0.95f, buttonWidth * 1.05f, buttonWidth);
        // Restores the width from the height back to buttonWidth with overshoot. For example, with
        // a width of 200 and a height of 60 the values are 60, 220, 190, 210 and finally 200.
        restoreAnimator.setDuration(600);
        restoreAnimator.addUpdateListener(widthUpdateListener);
        restoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                buttonView.setEnabled(true);//恢复点击事件
                // Sets the width to the exact integer buttonWidth, because the update listener
                // truncates each float frame.
                buttonView.getLayoutParams().width = buttonWidth;
                buttonView.requestLayout();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }
        });
        restoreAnimator.start();
    }

    public void setSubscribeAnimationListen(SubscribeAnimationListener animationListen) {
        this.animationListener = animationListen;
    }

    /**
     * Shared by the collapse and restore animators; it writes each animated value, cast to int,
     * into the inner layout's width and asks for a new layout.
     */
    private ValueAnimator.AnimatorUpdateListener widthUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (float) animation.getAnimatedValue();
            buttonView.getLayoutParams().width = (int) v;
            buttonView.requestLayout();
        }
    };

    /**
     * Lets callers hear onSubscribed when the selected text appears and onAnimationEnd when the
     * restore animator finishes.
     */
    public static abstract class SubscribeAnimationListener extends AnimatorListenerAdapter {
        public void onSubscribed(View buttonView, TextView textView) {
        }
    }
}
