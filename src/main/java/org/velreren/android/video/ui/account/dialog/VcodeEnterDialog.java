package org.velreren.android.video.ui.account.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.view.PDraweeView;

/**
 * The picture code the server asks for before it sends an SMS or checks a password: the picture,
 * a field, and OK, which hands the code to the page that opened the dialog (found by its tag).
 */
public class VcodeEnterDialog extends DialogFragment {
    private static final String VCODE_URL = "https://passport.iqiyi.com/apis/register/vcode.action?width=120&height=40&";
    private TextView errorText;

    /** What the page does with the code the user typed. */
    public interface CodeEnteredListener {
        void onCodeEntered(String code);
    }

    public static VcodeEnterDialog newInstance(String pageTag, String rpage) {
        VcodeEnterDialog dialog = new VcodeEnterDialog();
        Bundle args = new Bundle();
        args.putString("pageTag", pageTag);
        args.putString("rpage", rpage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final PDraweeView picture = new PDraweeView(getActivity());
        picture.setMinimumHeight(120);
        final String url = PassportManager.resolveUrl(VCODE_URL) + "t=" + System.currentTimeMillis();
        picture.setImageURI(android.net.Uri.parse(url));
        final EditText codeEdit = new EditText(getActivity());
        codeEdit.setHint(R.string.psdk_vcode_hint);
        errorText = new TextView(getActivity());
        errorText.setVisibility(View.GONE);
        content.addView(picture);
        content.addView(codeEdit);
        content.addView(errorText);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(content)
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .setNegativeButton(R.string.psdk_btn_cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code = codeEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            showError(getString(R.string.psdk_vcode_hint));
                            return;
                        }
                        CodeEnteredListener listener = findListener();
                        if (listener != null) {
                            listener.onCodeEntered(code);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private CodeEnteredListener findListener() {
        String tag = getArguments() == null ? null : getArguments().getString("pageTag");
        if (getFragmentManager() != null && tag != null) {
            Fragment page = getFragmentManager().findFragmentByTag(tag);
            if (page instanceof CodeEnteredListener) {
                return (CodeEnteredListener) page;
            }
        }
        if (getActivity() != null) {
            for (Fragment page : getActivity().getSupportFragmentManager().getFragments()) {
                if (page instanceof CodeEnteredListener && page.isVisible()) {
                    return (CodeEnteredListener) page;
                }
            }
        }
        return null;
    }

    /** Shows why the code was refused. */
    public void showError(String message) {
        if (errorText != null) {
            errorText.setText(message);
            errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
