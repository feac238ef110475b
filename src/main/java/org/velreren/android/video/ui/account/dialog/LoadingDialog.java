package org.velreren.android.video.ui.account.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.velreren.basecore.widget.loading.LoadingDrawable;

/**
 * The account pages' waiting dialog: a message with a turning indicator; updateLoadingState shows
 * the outcome for a moment, then closes and tells the listener.
 */
public class LoadingDialog extends ProgressDialog {
    private static final long RESULT_SHOWN_MS = 800;
    private final LoadingDrawable indicator = new LoadingDrawable();
    private boolean useLoadingAnim = true;
    private String tips;

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setUseLoadingAnim(boolean use) {
        useLoadingAnim = use;
        setIndeterminateDrawable(use ? indicator : null);
    }

    public void setTips(String text) {
        tips = text;
        setMessage(text);
    }

    public String getTips() {
        return tips;
    }

    @Override
    public void show() {
        super.show();
        if (useLoadingAnim) {
            indicator.start();
        }
    }

    @Override
    public void dismiss() {
        indicator.stop();
        super.dismiss();
    }

    /** Shows the outcome for a moment, then closes; the listener hears it with all work done. */
    public void updateLoadingState(boolean success, String text, final LoadingDrawable.LoadingStateListener listener) {
        if (!TextUtils.isEmpty(text)) {
            setTips(text);
        }
        final int state = success ? LoadingDrawable.STATE_SUCCESS : LoadingDrawable.STATE_FAILURE;
        indicator.setLoadingStateListener(listener);
        indicator.setState(state, false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
                indicator.setState(state, true);
            }
        }, RESULT_SHOWN_MS);
    }
}
