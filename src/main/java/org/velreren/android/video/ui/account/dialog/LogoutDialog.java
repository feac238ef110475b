package org.velreren.android.video.ui.account.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import org.velreren.android.video.ui.account.R;

/** Asks before logging out; the logout button runs its listener. */
public class LogoutDialog extends DialogFragment {
    private View.OnClickListener onLogout;

    public void setOnLogoutbtnClickListener(View.OnClickListener listener) {
        onLogout = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.psdk_logout_confirm)
                .setPositiveButton(R.string.psdk_logout, null)
                .setNegativeButton(R.string.psdk_btn_cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button logout = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (onLogout != null) {
                            onLogout.onClick(v);
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
