/*
 * Feeds a RecyclerView that works in one of two modes, chosen when it is built. Mode 0 lists
 * online devices with an offline action, and any other mode lists trusted devices with a delete
 * action. Row 0 is treated as the current device and gets no action. One extra footer row, built
 * in code, follows the device rows. It holds a tip text in mode 0, and in trusted mode it holds
 * either an add-trust button that opens AddTrustDeviceDialog or a faded limit notice. Each action
 * is confirmed through a dialog and then calls MdeviceRequests. On success the device is removed
 * from the list and the rows are rebound. Error code P00159 stores the device and a retry count in
 * MdeviceManager and then opens the phone verification page. A trusted-device delete also writes
 * the shortened list back into MdeviceManager's add-trust info and asks PhoneTrustDeviceUI to
 * reload.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.utils.PassportStatistics;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.AddTrustDeviceDialog;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class OnlineOrTrustDeveiceAdapter extends RecyclerView.Adapter {
    private A_BaseUIPageActivity activity;
    private List<OnlineDeviceInfo.Device> devices;
    /**
     * 0 selects the online-device layout, and any other value selects the trusted-device layout;
     * it is set only in the constructor.
     */
    private int mode = 0;
    /**
     * Sent as the page name with the offline click statistic.
     */
    private String fromPage;
    /**
     * May be null; it is only used after a successful delete.
     */
    private PhoneTrustDeviceUI trustDeviceUi;

    public OnlineOrTrustDeveiceAdapter(Context context, int mode, String fromPage, PhoneTrustDeviceUI trustDeviceUi) {
        activity = (A_BaseUIPageActivity) context;
        // Starting with an empty list makes getItemCount return 0, so nothing is bound, not even
        // the footer, until setDevices supplies devices.
        devices = new ArrayList<>();
        this.mode = mode;
        this.fromPage = fromPage;
        this.trustDeviceUi = trustDeviceUi;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DeviceHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * The list is kept as given, not copied. logoutDevice and deleteDevice remove from this same
     * list and then pass it back here. A null list is stored but triggers no refresh.
     */
    public void setDevices(List<OnlineDeviceInfo.Device> devices) {
        this.devices = devices;
        if (devices == null) {
            return;
        }
        notifyDataSetChanged();

    }

    public DeviceHolder createHolder(ViewGroup parent, int viewType) {
        DeviceHolder deviceHolder;
        // getItemViewType returns 1 only for the footer position, so every other view type gets an
        // inflated device row.
        if (viewType != 1) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.psdk_online_device_item, parent, false);
            deviceHolder = new DeviceHolder(itemView, false);
        } else {
            // The footer has no layout file; it is an empty PLinearLayout that bindFooter fills on
            // each bind.
            PLinearLayout pLinearLayout = new PLinearLayout(activity);
            deviceHolder = new DeviceHolder(pLinearLayout, true);
        }
        return deviceHolder;

    }

    public void bindHolder(final DeviceHolder holder, int position) {
        // getItemCount adds one item after the devices. With 3 devices, positions 0 to 2 are
        // device rows and position 3 is the footer.
        if (position == devices.size()) {
            bindFooter(holder.layoutRoot);
        } else {
            final OnlineDeviceInfo.Device device = devices.get(position);
            // platformType must not be null, since a switch on a null String throws
            // NullPointerException; unknown values fall back to the pc icon.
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
            if (mode == 0) {
                // In online mode the second line shows the platform name and the extra info.
                holder.platformText.setText(device.platformName + "  " + device.extraInfo);
                //第一台为本机，无下线业务
                if (position == 0) {
                    holder.offlineText.setText(R.string.psdk_account_primarydevice_benji);
                    holder.offlineText.setTextColor(Color.parseColor("#999999"));
                    holder.offlineText.setOnClickListener(null);

                } else {
                    holder.offlineText.setText(R.string.psdk_offline);
                    holder.offlineText.setTextColor(Color.parseColor("#e32024"));
                    // The listener is set only on non-first rows; the first row clears the one a
                    // recycled holder brings along.
                    holder.offlineText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("dev_logout", fromPage);
                            PassportStatistics.sendPage("dev_offline");
                            // Only the confirm button goes on to logoutDevice; the cancel button
                            // just records a statistic.
                            AccountDialogs.showTitledConfirmDialog(activity, activity.getString(R.string.psdk_offline_device),
                                    activity.getString(R.string.psdk_offline_device_tip),
                                    activity.getString(R.string.psdk_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportStatistics.sendClick("dev_logcncl", "dev_offline");
                                        }
                                    },
                                    activity.getString(R.string.psdk_offline_device),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportStatistics.sendClick("dev_logoutok", "dev_offline");
                                            logoutDevice(device);
                                        }
                                    });

                        }
                    });
                }
            } else {
                // In trusted mode the second line shows the formatted timestamp followed by the
                // model.
                String time = MaskUtils.formatTimestamp(device.timestamp);
                holder.platformText.setText(time + "  " + device.deviceModel);
                // This color is set before the position check, so row 0 can override it with grey
                // and every other row keeps it.
                holder.offlineText.setTextColor(Color.parseColor("#eb3f25"));
                // As in online mode, the first trusted row is treated as the current device and
                // gets no delete action.
                if (position == 0) {
                    holder.offlineText.setText(R.string.psdk_account_primarydevice_benji);
                    holder.offlineText.setTextColor(Color.parseColor("#999999"));
                    holder.offlineText.setOnClickListener(null);
                } else {
                    holder.offlineText.setText(R.string.psdk_delete);
                    // Replaced on every bind, so a recycled holder calls deleteDevice for its
                    // current device.
                    holder.offlineText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("prot_deldev", "prot_ok");
                            PassportStatistics.sendPage("prot_confdel");
                            // Unlike the offline dialog this one has no title; only its confirm
                            // button deletes.
                            AccountDialogs.showConfirmDialog(activity, activity.getString(R.string.psdk_delete_device_tip),
                                    activity.getString(R.string.psdk_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportStatistics.sendClick("prot_delcncl", "prot_confdel");
                                        }
                                    },
                                    activity.getString(R.string.psdk_delete_device),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PassportStatistics.sendClick("prot_delok", "prot_confdel");
                                            deleteDevice(device);//移除信任

                                        }
                                    }
                            );
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, with no footer either. Otherwise there is one extra
        // item for the footer, so 4 devices give 5 items.
        return (devices != null && devices.size() > 0) ? (devices.size() + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the footer and 0 marks a device row, which is what createHolder
        // branches on.
        return position == devices.size() ? 1 : 0;
    }

    private void logoutDevice(final OnlineDeviceInfo.Device device) {
        // Every callback below dismisses this loading bar first.
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.kickDevice(new ActionCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                // The device is removed from the shared list. setDevices then refreshes every row,
                // which also rebinds the footer.
                devices.remove(device);
                OnlineOrTrustDeveiceAdapter.this.setDevices(devices);
                PassportManager.getUiHelper().showToast(activity, R.string.psdk_offline_device_success);
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingBar();
                // For this code no failure toast is shown; instead the user is offered phone
                // verification.
                if ("P00159".equals(code)) {
                    PassportStatistics.sendPage("dev_offverif");
                    AccountDialogs.showTitledConfirmDialog(activity, activity.getString(R.string.psdk_offline_device),
                            activity.getString(R.string.psdk_offline_device_sms_verify),
                            activity.getString(R.string.psdk_btn_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendClick("dev_verifcncl", "dev_offverif");
                                }
                            },
                            activity.getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendClick("dev_offverifgo", "dev_offverif");
                                    // The device and a retry count of 2 are stored in
                                    // MdeviceManager before the verification page opens. The
                                    // delete path stores 3 instead. The user's phone number is
                                    // passed in the bundle under "phoneNumber".
                                    MdeviceManager.getInstance().setDevice(device);
                                    MdeviceManager.getInstance().setRetryCount(2);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phoneNumber", PassportAccountInfo.getUserPhone());
                                    activity.openPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
                                }
                            });
                } else {
                    // Any other error code shows the generic offline failure toast.
                    PassportManager.getUiHelper().showToast(activity, R.string.psdk_offline_device_fail);
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors leave the list unchanged and show a retry toast.
                activity.dismissLoadingBar();
                PassportManager.getUiHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);

            }
        }, device, "", "", "", "");


    }

    /**
     * Follows the same flow as logoutDevice but calls delTrustDevice, uses delete texts and
     * statistics, and keeps the add-trust data in step on success.
     */
    private void deleteDevice(final OnlineDeviceInfo.Device device) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        MdeviceRequests.delTrustDevice(new ActionCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                devices.remove(device);
                // The shared add-trust info gets the shortened list so the add-trust dialog's
                // limit check counts one fewer trusted device. This is skipped if
                // getAddTrustDeviceInfo returns null.
                OnlineDeviceInfo addTrustDeviceInfo = MdeviceManager.getInstance().getAddTrustDeviceInfo();
                if (addTrustDeviceInfo != null) {
                    addTrustDeviceInfo.deviceList = devices;
                    MdeviceManager.getInstance().setAddTrustDeviceInfo(addTrustDeviceInfo);
                }
                // Refreshes the rows and the footer, so the add button can come back once the
                // count drops below the limit.
                OnlineOrTrustDeveiceAdapter.this.setDevices(devices);
                PassportManager.getUiHelper().showToast(activity, R.string.psdk_delete_device_success);
                //在信任设备中移除成功，需要更新可添加信任设备界面的数据
                if (trustDeviceUi != null) {
                    trustDeviceUi.loadOnlineDevices(false);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingBar();
                // As in logoutDevice, this code leads to phone verification instead of a toast.
                if ("P00159".equals(code)) {
                    PassportStatistics.sendPage("prot_delverif");
                    AccountDialogs.showTitledConfirmDialog(activity, activity.getString(R.string.psdk_delete_device),
                            activity.getString(R.string.psdk_offline_device_sms_verify),
                            activity.getString(R.string.psdk_btn_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendClick("prot_verifcncl", "prot_delverif");
                                }
                            },
                            activity.getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendClick("prot_delverifgo", "prot_delverif");
                                    MdeviceManager.getInstance().setDevice(device);
                                    // The retry count stored here is 3, while the offline path
                                    // stores 2.
                                    MdeviceManager.getInstance().setRetryCount(3);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phoneNumber", PassportAccountInfo.getUserPhone());
                                    activity.openPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
                                }
                            });
                } else {
                    // Any other error code shows the delete failure toast.
                    PassportManager.getUiHelper().showToast(activity, R.string.psdk_delete_device_fail);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingBar();
                PassportManager.getUiHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, device, "", "", "", "");
    }

    /**
     * Rebuilds the footer's content on every bind, because the footer holder is recycled and would
     * otherwise keep its old children.
     */
    private void bindFooter(PLinearLayout layoutRoot) {
        if (mode == 0) {
            if (layoutRoot.getChildCount() > 0) {
                layoutRoot.removeAllViews();
            }
            // The footer's root takes PtrAbstractLayout layout params; in online mode it wraps its
            // content.
            layoutRoot.setLayoutParams(new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            PTextView textView = new PTextView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels.
            layoutParams.leftMargin = 24;
            layoutParams.rightMargin = 30;
            layoutParams.topMargin = 18;
            textView.setLayoutParams(layoutParams);
            // Keeps the normal extra spacing and multiplies the line height by 1.2; the text size
            // on the next lines is in sp.
            textView.setLineSpacing(0, 1.2f);
            textView.setText(R.string.psdk_device_page_tip);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(12);
            layoutRoot.addView(textView);

        } else {
            OnlineDeviceInfo trustDeviceInfo = MdeviceManager.getInstance().getTrustDeviceInfo();
            // The footer is hidden only when trust info exists and its device list is empty. Null
            // info or a null list leaves it visible.
            if (trustDeviceInfo != null && trustDeviceInfo.deviceList != null && trustDeviceInfo.deviceList.size() == 0) {
                layoutRoot.setVisibility(View.GONE);
            } else {
                layoutRoot.setVisibility(View.VISIBLE);
                //不同数量显示不同样式
                OnlineDeviceInfo addTrustDeviceInfo = MdeviceManager.getInstance().getAddTrustDeviceInfo();
                // Without add-trust info the limit stays 0, so the size check below fails and the
                // greyed limit notice is shown.
                int limit = 0;
                if (addTrustDeviceInfo != null) {
                    limit = addTrustDeviceInfo.maxCount;
                }
                //可添加0-x台
                if (layoutRoot.getChildCount() > 0) {
                    layoutRoot.removeAllViews();
                }
                layoutRoot.setLayoutParams(new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                PTextView textView = new PTextView(activity);
                // The button is full width and 120 pixels tall.
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
                textView.setBackgroundColor(Color.parseColor("#ffffff"));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(30, 0, 0, 0);
                textView.setTextSize(15);
                // For example, with a limit of 5, 3 trusted devices show the green clickable add
                // button, while 5 devices show the faded limit notice.
                if (devices != null && devices.size() < limit) {
                    textView.setText(activity.getString(R.string.psdk_add_trust_device));
                    textView.setTextColor(Color.argb(255, 11, 190, 6));
                    textView.setClickable(true);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportStatistics.sendClick("dev_protadd", "prot_ok");
                            AddTrustDeviceDialog dialog = new AddTrustDeviceDialog();
                            // When the dialog closes, the list is replaced by the deviceList in
                            // the add-trust info. If that info is null, the list stays as it was.
                            dialog.setOnDismiss(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    //信任设备有修改，需要更新设备页面信息
                                    OnlineDeviceInfo addTrustDeviceInfo = MdeviceManager.getInstance().getAddTrustDeviceInfo();
                                    if (addTrustDeviceInfo != null) {
                                        setDevices(addTrustDeviceInfo.deviceList);
                                    }

                                }
                            });
                            // Shown through the activity's support fragment manager under the tag
                            // "addTrustDevice".
                            dialog.show(activity.getSupportFragmentManager(), "addTrustDevice");
                        }
                    });

                } else {
                    // The formatted limit is put in full-width parentheses after the button label.
                    // indexOf finds where the limit text starts, so the span covers just that
                    // part.
                    String limitText = String.format(activity.getString(R.string.psdk_trust_device_limit), limit);
                    String fullText = activity.getString(R.string.psdk_add_trust_device) + "（" + limitText + "）";
                    int beginIndex = fullText.indexOf(limitText);

                    int endIndex = beginIndex + limitText.length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
                    // AbsoluteSizeSpan with an int size measures in pixels, so the limit part is
                    // drawn at 24 px.
                    ssb.setSpan(new AbsoluteSizeSpan(24), beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ssb);
                    // Same green as the add button, but with alpha 77 instead of 255, so it looks
                    // faded.
                    textView.setTextColor(Color.argb(77, 11, 190, 6));
                    // A new text view is made on each bind, so no click listener carries over from
                    // the clickable state.
                    textView.setClickable(false);

                }
                layoutRoot.addView(textView);
            }


        }
    }

    /**
     * A footer holder fills only layoutRoot, and a device holder fills only the four row views;
     * the unused fields stay null.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView platformIcon;
        public PTextView nameText;
        public PTextView platformText;
        public PTextView offlineText;
        public PLinearLayout layoutRoot;

        public DeviceHolder(View itemView, boolean isfooter) {
            super(itemView);
            if (!isfooter) {
                platformIcon = (ImageView) itemView.findViewById(R.id.iv_device_platform);
                nameText = (PTextView) itemView.findViewById(R.id.tv_device_name);
                platformText = (PTextView) itemView.findViewById(R.id.tv_device_platform);
                offlineText = (PTextView) itemView.findViewById(R.id.tv_offline);
            } else {
                // The footer holder's item view is always the PLinearLayout made in createHolder.
                layoutRoot = (PLinearLayout) itemView;
            }
        }

    }

}
