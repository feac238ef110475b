/*
 * A CountDownTimer that ignores ticks and calls an optional listener once when the time runs out.
 * The listener must be set before the timer finishes, or that finish goes unreported.
 */
package org.velreren.android.video.ui.account.login2;

import android.os.CountDownTimer;

public class CodeCountDownTimer extends CountDownTimer {
    private OnCountdownFinishListener listener;

    public interface OnCountdownFinishListener {
        void onCountdownFinished();
    }

    public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // With no listener set, the finish is silently dropped.
        if (this.listener != null) {
            this.listener.onCountdownFinished();
        }
    }

    public void setListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }
}
