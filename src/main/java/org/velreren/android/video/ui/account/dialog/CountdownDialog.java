package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;

/** Waiting for an SMS to be checked: the tips and the seconds left; it closes when they run out. */
public class CountdownDialog extends ProgressDialog {
    private int totalSeconds = 30;
    private String tips = "";
    private CountDownTimer timer;

    public CountdownDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    public void setTotalSeconds(int seconds) {
        totalSeconds = seconds;
    }

    public void setTips(String text) {
        tips = text;
        setMessage(text);
    }

    @Override
    public void show() {
        super.show();
        timer = new CountDownTimer(totalSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setMessage(tips + " " + (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }.start();
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.dismiss();
    }
}
