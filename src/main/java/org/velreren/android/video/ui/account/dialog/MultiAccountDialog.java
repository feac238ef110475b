package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.iqiyi.passportsdk.multiaccount.AccountCheck;
import com.iqiyi.passportsdk.multiaccount.MultiAccountChecker;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPicker;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import org.velreren.android.video.ui.account.R;

/** Lists the user's other accounts; a pick goes back to the page through its checker. */
public class MultiAccountDialog extends DialogFragment {
    private MultiAccountPicker picker;
    private MultiAccountResult result;
    private View.OnClickListener onCancel;

    public void init(MultiAccountChecker.Checker checker, MultiAccountResult accounts, Activity activity) {
        init((MultiAccountPicker) checker, accounts);
    }

    public void init(AccountCheck.Presenter presenter, MultiAccountResult accounts, Activity activity) {
        init((MultiAccountPicker) presenter, accounts);
    }

    public void init(MultiAccountContract.Presenter presenter, MultiAccountResult accounts, Activity activity) {
        init((MultiAccountPicker) presenter, accounts);
    }

    private void init(MultiAccountPicker accountPicker, MultiAccountResult accounts) {
        picker = accountPicker;
        result = accounts;
    }

    public void setOnCanclClickListener(View.OnClickListener listener) {
        onCancel = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int count = result == null ? 0 : result.accounts.size();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            MultiAccountResult.AccountItem item = result.accounts.get(i);
            names[i] = item.name + (item.phone == null || item.phone.isEmpty() ? "" : " (" + item.phone + ")");
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (picker != null) {
                            picker.pick(result.accounts.get(which));
                        }
                    }
                })
                .setNegativeButton(R.string.psdk_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.onClick(null);
                        }
                    }
                })
                .create();
    }
}
