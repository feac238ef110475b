/*
 * Shows a list of devices that can be made trusted and lets the user pick some of them, up to a
 * limit. setDevices supplies the rows, and each bound row gets a click listener that runs
 * toggleDevice. toggleDevice checks the limit against the add-trust info held by MdeviceManager
 * and reports each change to the owning AddTrustDeviceDialog. The selection lives in
 * selectedDevices and checkedCount, so a recycled row shows its own device's state when it is
 * rebound. The constructor's Context must be an A_BaseUIPageActivity, because it is cast to one.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AddTrustDeviceDialog;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;

public class AddTrustDeviceAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, load strings and show the limit toast.
     */
    private A_BaseUIPageActivity activity;
    /**
     * Receives every selection change through updateSelection and supplies its window height to
     * place the limit toast.
     */
    private AddTrustDeviceDialog dialog;
    private List<OnlineDeviceInfo.Device> devices;
    /**
     * Changes together with selectedDevices, so it always equals the number of selected devices,
     * and it is added to the trusted-device count in the limit check.
     */
    private int checkedCount = 0;
    private final Set<OnlineDeviceInfo.Device> selectedDevices = new HashSet<>();

    public AddTrustDeviceAdapter(Context context, AddTrustDeviceDialog dialog) {
        activity = (A_BaseUIPageActivity) context;
        this.dialog = dialog;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DeviceHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public void setDevices(List<OnlineDeviceInfo.Device> devices) {
        // A null list is ignored, so the previous list and the current selection stay on screen.
        if (devices == null) {
            return;
        }
        this.devices = devices;
        notifyDataSetChanged();

    }

    public DeviceHolder createHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the row RecyclerView layout params,
        // and RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.psdk_add_trust_device_item, parent, false);
        return new DeviceHolder(itemView);
    }

    public void bindHolder(final DeviceHolder holder, int position) {
        final OnlineDeviceInfo.Device device = devices.get(position);
        // platformType must not be null, since a switch on a null String throws
        // NullPointerException; any value other than "2" or "3" gets the pc icon.
        switch (device.platformType) {
            case "2":
                //phone
                holder.platformIcon.setImageResource(R.drawable.psdk_online_device_phone);
                break;
            case "3":
                //pad
                holder.platformIcon.setImageResource(R.drawable.psdk_online_device_pad);
                break;
            default:
                //pc
                holder.platformIcon.setImageResource(R.drawable.psdk_online_device_pc);
                break;
        }
        String deviceName = device.deviceName;
        // A null or empty name falls back to the model.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = device.deviceModel;
        }
        holder.nameText.setText(deviceName);

        holder.platformText.setText(device.platformName + "  " + device.extraInfo);
        // Holders are recycled, so the check state is restored from the set rather than left from
        // the previous device.
        holder.checkStatus.setEnabled(selectedDevices.contains(device));


        // The listener is replaced on every bind so that it captures the device now shown in this
        // holder.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDevice(holder.checkStatus, device);

            }
        });


    }

    /**
     * The enabled state of the check icon shows whether the row is selected; the adapter keeps the
     * selected devices so a rebound row shows its own device's state.
     */
    private void toggleDevice(ImageView status, OnlineDeviceInfo.Device device) {
        // The icon's enabled flag is the row's selection state, and bindHolder keeps it in step
        // with selectedDevices.
        boolean isEnabled = status.isEnabled();
        if (isEnabled) {
            // Deselecting needs no limit check.
            status.setEnabled(false);
            selectedDevices.remove(device);
            checkedCount--;
            dialog.updateSelection(device, false);
        } else {
            OnlineDeviceInfo addTrustDeviceInfo = MdeviceManager.getInstance().getAddTrustDeviceInfo();
            // Without add-trust info the tap is ignored, with no toast.
            if (addTrustDeviceInfo == null || addTrustDeviceInfo.deviceList == null) {
                return;
            }
            // The limit counts already trusted devices plus the new picks. With maxCount 5 and 3
            // trusted devices, the first tap gives 0 + 3 < 5 and selects, and the second gives 1 +
            // 3 < 5 and selects. The third gives 2 + 3 = 5, which fails and shows the toast.
            if (checkedCount + addTrustDeviceInfo.deviceList.size() < addTrustDeviceInfo.maxCount) {
                status.setEnabled(true);
                selectedDevices.add(device);
                checkedCount++;
                dialog.updateSelection(device, true);
            } else {
                // Half the dialog window height is passed as the toast's vertical offset.
                int yOffset = dialog.getWindowHeight() / 2;
                String limitText = String.format(activity.getString(R.string.psdk_trust_device_limit), addTrustDeviceInfo.maxCount);
                PassportManager.getUiHelper().showToastAtOffset(activity, limitText, yOffset);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows.
        return (devices != null && devices.size() > 0) ? devices.size() : 0;
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView platformIcon;
        private PTextView nameText;
        private PTextView platformText;
        private PRelativeLayout root;
        private ImageView checkStatus;

        public DeviceHolder(View itemView) {
            super(itemView);
            root = (PRelativeLayout) itemView.findViewById(R.id.rl_item_root);
            checkStatus = (ImageView) itemView.findViewById(R.id.img_check_status);
            // Every new row starts unselected until bindHolder sets its real state.
            checkStatus.setEnabled(false);
            platformIcon = (ImageView) itemView.findViewById(R.id.iv_device_platform);
            nameText = (PTextView) itemView.findViewById(R.id.tv_device_name);
            platformText = (PTextView) itemView.findViewById(R.id.tv_device_platform);

        }
    }

}
