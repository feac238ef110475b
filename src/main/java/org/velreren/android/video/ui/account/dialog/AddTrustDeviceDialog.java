package org.velreren.android.video.ui.account.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.mdevice.AddTrustDeviceAdapter;

/**
 * Lists the online devices that may be trusted; OK adds the ticked ones, then stores the new
 * trusted list in MdeviceManager's add-trust info before the dialog closes.
 */
public class AddTrustDeviceDialog extends DialogFragment {
    private final List<OnlineDeviceInfo.Device> selected = new ArrayList<>();
    private DialogInterface.OnDismissListener onDismiss;

    public void setOnDismiss(DialogInterface.OnDismissListener listener) {
        onDismiss = listener;
    }

    public void updateSelection(OnlineDeviceInfo.Device device, boolean checked) {
        if (checked) {
            selected.add(device);
        } else {
            selected.remove(device);
        }
    }

    public int getWindowHeight() {
        Dialog dialog = getDialog();
        return dialog == null || dialog.getWindow() == null ? 0 : dialog.getWindow().getDecorView().getHeight();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final AddTrustDeviceAdapter adapter = new AddTrustDeviceAdapter(getActivity(), this);
        list.setAdapter(adapter);
        MdeviceRequests.getOnlineDevicesForAddTrustList(new ResponseCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo info) {
                if (info != null) {
                    adapter.setDevices(info.deviceList);
                }
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.psdk_add_trust_device)
                .setView(list)
                .setNegativeButton(R.string.psdk_btn_cancel, null)
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> addNext(0));
            }
        });
        return dialog;
    }

    /** Adds the ticked devices one after another; a failure stops and shows the network toast. */
    private void addNext(final int index) {
        if (index >= selected.size()) {
            MdeviceRequests.listTrustDevice(new ResponseCallback<OnlineDeviceInfo>() {
                @Override
                public void onSuccess(OnlineDeviceInfo info) {
                    if (info != null) {
                        MdeviceManager.getInstance().setAddTrustDeviceInfo(info);
                    }
                    dismissAllowingStateLoss();
                }

                @Override
                public void onError(Object failure) {
                    dismissAllowingStateLoss();
                }
            });
            return;
        }
        OnlineDeviceInfo.Device device = selected.get(index);
        MdeviceRequests.addTrustDevice(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                addNext(index + 1);
            }

            @Override
            public void onError(Object failure) {
                if (getActivity() != null) {
                    PassportManager.getToastHelper().showToast(getActivity(), R.string.psdk_tips_network_fail_and_try);
                }
            }
        }, device.deviceId, device.agentType);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismiss != null) {
            onDismiss.onDismiss(dialog);
        }
    }
}
