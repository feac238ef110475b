/*
 * Shows text and hides the view after a delay. showText makes the view visible and restarts a
 * Ticker. The Ticker's callback adds each tick count into showTime, and once the total reaches
 * hideDelay it hides the view, stops the ticker and zeroes the total. setTextNotHide stops the
 * ticker, so its text stays visible until other code changes it.
 */
package com.velreren.papaqi.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velreren.papaqi.utils.OnTickListener;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.Ticker;

public class AutoHideTextView extends AppCompatTextView {
    private Ticker hideTimer = new Ticker(new HideTimerCallback());
    private int showTime = 0;
    /**
     * Threshold that the summed tick counts are compared against. setHideDelay replaces it, and
     * because the check runs on every tick, a new value applies from the next tick.
     */
    private int hideDelay = 1000;

    // Adds up the elapsed ticks and hides the text once the delay has passed.
    class HideTimerCallback implements OnTickListener {

        @Override
        public void onTick(int tickCount) {
            // Example: with hideDelay 1000 and ticks of 250, the fourth tick brings showTime to
            // 1000, which hides the view.
            showTime += tickCount;
            AppLogger.logDebug("AutoHideTextView", "showTime = " + showTime);
            if (showTime >= hideDelay) {
                AutoHideTextView.this.setVisibility(INVISIBLE);
                hideTimer.stop();
                showTime = 0;
            }
        }
    }

    public AutoHideTextView(Context context) {
        super(context);
    }

    public AutoHideTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void restartTimer() {
        // Zeroing before starting gives each new showText a full delay, even when an earlier delay
        // is still running.
        showTime = 0;
        hideTimer.start();
    }

    public void setTextNotHide(CharSequence text) {
        hideTimer.stop();
        setText(text);
        setVisibility(VISIBLE);
    }

    public void setHideDelay(int ms) {
        hideDelay = ms;
    }

    public void showText(CharSequence text) {
        setText(text);
        setVisibility(VISIBLE);
        restartTimer();
    }


}
