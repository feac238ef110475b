/*
 * Callbacks VerifyCodeInput uses for completion, input focus and resend.
 */
package org.velreren.android.video.ui.account.lite;

import android.view.View;

public interface VerifyCodeListener {
    public void onCodeComplete();
    public void onRequestInput(View targetView);
    public void onResendClick();
}
