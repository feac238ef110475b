/*
 * Shows the login-protection switch and the list of granted devices, and lets the user turn
 * protection on or off. On creation it either draws straight from state cached in MdeviceManager
 * or, when the page data asks for a refresh, first gets the device info and maps its protectOpened
 * flag to protect status 1 or 3. It then loads online devices and then the trusted-device detail
 * before redrawing. Each request callback writes its result into MdeviceManager and then redraws
 * through refreshProtectView, so the manager's protect status and online device info are the
 * shared state the view reads. Callbacks touch the UI only while the page is still added.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

/**
 *
 * 类名： 信任设备
 *
 */
public class PhoneTrustDeviceUI extends AccountBaseUIPage {

    private PTextView onlineDeviceText;// 授权设备
    private PTextView loginProtectText;

    private PTextView protectStatusText;
    private ImageView arrowImage;
    private PtrSimpleRecyclerView deviceRecyclerView;
    /**
     * Last online device info drawn; set from MdeviceManager in refreshProtectView or from a fresh
     * response in loadOnlineDevices, and read by onDeviceListRefreshed to feed the adapter.
     */
    private OnlineDeviceInfo onlineDeviceInfo;
    private OnlineOrTrustDeveiceAdapter deviceAdapter;
    private PTextView openTipText;

    private View contentLayout;
    private View errorLayout;

    private View rootView;

    /**
     * Set from the "isNeedRefreshData" entry of the page data; stays false when that data is
     * missing or not a Bundle.
     */
    private boolean needRefreshData;
    /**
     * Mirrors whether protect status was 1 at the last redraw; the switch's click handler uses it
     * to choose between the close dialog and opening directly.
     */
    private boolean protectEnabled;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_protect;
    }

    @Override
    protected String bindActivity() {
        return "PhoneTrustDeviceUI";
    }

    @Override
    public void onViewCreated(View contentView, final Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        rootView = contentView;

        // The flag must be read before the load path below is chosen, and the views must be looked
        // up before either path touches them.
        readRefreshFlag();
        initViews();
        if (needRefreshData) {
            fetchDeviceInfo();
        } else {
            refreshProtectView();
        }
        bindListeners();
        onPageShown();
    }

    private void initViews() {
        errorLayout = rootView.findViewById(R.id.rl_error_layout);
        contentLayout = rootView.findViewById(R.id.rl_content_layout);
        deviceRecyclerView = (PtrSimpleRecyclerView) rootView.findViewById(R.id.rcv_online_device);
        onlineDeviceText = (PTextView) rootView.findViewById(R.id.tv_online_device);
        loginProtectText = (PTextView) rootView.findViewById(R.id.tv_login_protct);
        protectStatusText = (PTextView)rootView.findViewById(R.id.tv_protect_status);
        openTipText = (PTextView)rootView.findViewById(R.id.txt_open_tip);
        arrowImage = (ImageView)rootView.findViewById(R.id.arrow);

        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        deviceAdapter = new OnlineOrTrustDeveiceAdapter(activity, 1, "", this);
        deviceRecyclerView.setAdapter(deviceAdapter);
    }

    /**
     * Redraws the page from MdeviceManager. With no cached online device info it starts
     * loadOnlineDevices(false), whose success path caches the info and ends back here, so the
     * second pass takes the else branch; a failed load leaves the page as the first lines set it.
     */
    private void refreshProtectView() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        protectStatusText.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        // setPadding takes pixels, so these 24s are raw pixels rather than dp.
        loginProtectText.setPadding(24, 0, 24, 0);

        onlineDeviceInfo = MdeviceManager.getInstance().getOnlineDeviceInfo();

        if(onlineDeviceInfo == null) {
            loadOnlineDevices(false);
        } else {
            // The tip string is a format pattern filled with the device count, so a count of 3
            // puts 3 into its placeholder.
            String text = String.format(getString(R.string.psdk_open_protect_tip), onlineDeviceInfo.deviceCount);
            openTipText.setText(text);

            // Only status 1 counts as enabled; 2 (set after closing) and 3 (set when the fetched
            // info says protection is off) both draw the switch off and hide the list.
            if (MdeviceManager.getInstance().getProtectStatus() == 1) {
                protectEnabled = true;
                loginProtectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psdk_switch_selected, 0);
                onlineDeviceText.setVisibility(View.VISIBLE);
                onlineDeviceText.setText(getString(R.string.psdk_granted_device));
                deviceRecyclerView.setVisibility(View.VISIBLE);
                deviceAdapter.setDevices(onlineDeviceInfo == null ? null : onlineDeviceInfo.deviceList);
            } else {
                loginProtectText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.psdk_switch_not_selected, 0);
                protectEnabled = false;
                onlineDeviceText.setVisibility(View.GONE);
                deviceRecyclerView.setVisibility(View.GONE);
            }
        }


    }

    private void bindListeners() {
        loginProtectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protectEnabled) {
                    // Closing needs confirmation: only the dialog's left button calls
                    // closeProtect, while the right one just sends a pingback and changes nothing.
                    PassportStatistics.sendPingback("prot_swhclse", getPingbackName());
                    PassportStatistics.sendShowPingback("prot_confcls");
                    AccountDialogs.createTwoButtonDialog(activity, getString(R.string.psdk_close_login_protect_tip),
                            getString(R.string.psdk_phone_my_account_user_closeprotect_text_left),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendPingback("prot_clseok", "prot_confcls");
                                    closeProtect();
                                }
                            }, getString(R.string.psdk_phone_my_account_user_closeprotect_text_right),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportStatistics.sendPingback("prot_clsfail", "prot_confcls");
                                }
                            });
                } else {
                    PassportStatistics.sendPingback("prot_swlopn", getPingbackName());
                    // Opening needs no confirmation and starts the request at once.
                    openProtect();
                }
            }
        });

        // Only pull-to-refresh is used; load-more is off, which is why onLoadMore is empty.
        deviceRecyclerView.setPullLoadEnable(false);
        deviceRecyclerView.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true makes the load chain end in onDeviceListRefreshed instead of a full
                // page redraw.
                loadOnlineDevices(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Always stops the pull indicator; the adapter gets a new list only on success, so a failed
     * refresh keeps the rows already shown.
     */
    private void onDeviceListRefreshed(boolean ok) {
        deviceRecyclerView.refreshComplete();
        if (ok) {
            deviceAdapter.setDevices(onlineDeviceInfo != null ? onlineDeviceInfo.deviceList : null);
        }
    }

    /**
     * Shows a loading bar first. When MdeviceManager already has the device info, that bar is
     * dismissed before applyProtectState runs.
     */
    private void fetchDeviceInfo() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        // With device info already cached the request is skipped and the else branch applies it at
        // once.
        if (MdeviceManager.getInstance().getMdeviceInfo() == null) {
            MdeviceRequests.getMdeviceInfo(new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleResult((MdeviceInfo) data);
                }

                public void handleResult(MdeviceInfo data) {
                    // A null response takes the same path as a network failure.
                    if (data == null) {
                        onFailed(null);
                    } else {
                        MdeviceManager.getInstance().setMdeviceInfo(data);
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            applyProtectState();
                        }
                    }
                }

                @Override
                public void onFailed(Object data) {
                    if (isAdded()) {
                        activity.dismissLoadingBar();
                        PassportManager.getToastHelper()
                                .showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            });
        } else {
            activity.dismissLoadingBar();
            applyProtectState();
        }
    }

    /**
     * Needs MdeviceManager to hold device info; both callers reach it only after that is set.
     * Protection on gives status 1 and a reload of the device lists, which redraws when done; off
     * gives status 3 and an immediate redraw.
     */
    private void applyProtectState() {
        if (MdeviceManager.getInstance().getMdeviceInfo().protectOpened) {
            MdeviceManager.getInstance().setProtectStatus(1);
            loadOnlineDevices(false);
        } else {
            MdeviceManager.getInstance().setProtectStatus(3);
            refreshProtectView();
        }
    }

    /**
     * Fetches online devices, caches them in the field and in MdeviceManager, then chains to
     * loadDeviceDetail with the same refresh flag. Each step dismisses the loading bar before the
     * next one shows its own.
     */
    public void loadOnlineDevices(final boolean refresh) {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));

        MdeviceRequests.getOnlineDevice(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((OnlineDeviceInfo) data);
            }

            public void handleResult(OnlineDeviceInfo data) {
                if (data == null) {
                    onFailed(null);
                } else if (isAdded()) {
                    activity.dismissLoadingBar();
                    onlineDeviceInfo = data;
                    MdeviceManager.getInstance().setOnlineDeviceInfo(onlineDeviceInfo);
                    loadDeviceDetail(refresh);
                }
            }

            @Override
            public void onFailed(Object data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    // Only a pull refresh has an indicator to stop; a failure on a normal load
                    // just shows the toast.
                    if (refresh) {
                        onDeviceListRefreshed(false);
                    }
                }
            }
        });
    }

    /**
     * Last step of the load chain: a pull refresh only updates the list, while any other load
     * redraws the whole page.
     */
    private void updateDeviceList(boolean refresh) {
        if (refresh) {
            onDeviceListRefreshed(true);
        } else {
            refreshProtectView();
        }
    }

    private void closeProtect() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));

        MdeviceRequests.closeDeviceProtect(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((Void) data);
            }

            public void handleResult(Void data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // Status 2 marks protection closed; refreshProtectView then draws the switch
                    // off and hides the list, since any status other than 1 counts as off.
                    MdeviceManager.getInstance().setProtectStatus(2);
                    refreshProtectView();
                }
            }

            @Override
            public void onFailed(Object data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    private void openProtect() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.openDeviceProtect(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((Void) data);
            }

            public void handleResult(Void data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // After opening, both device lists are reloaded before the redraw, so the
                    // granted devices shown are current.
                    MdeviceManager.getInstance().setProtectStatus(1);
                    loadOnlineDevices(false);
                }
            }

            @Override
            public void onFailed(Object data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    private void readRefreshFlag() {
        Object params = activity.getData();
        // instanceof is already false for null, so a missing or non-Bundle payload leaves the flag
        // at false.
        if (params != null && params instanceof Bundle) {
            needRefreshData = ((Bundle) params).getBoolean("isNeedRefreshData", false);
        }
    }

    @Override
    protected String getPingbackName() {
        // The pingback page name follows the current status: 1 gives "prot_ok", any other value
        // "prot_cls".
        return MdeviceManager.getInstance().getProtectStatus() == 1 ? "prot_ok" : "prot_cls";
    }

    /**
     * Second step of the load chain: the trusted-device response is stored as device detail in
     * MdeviceManager, while the adapter is still fed from onlineDeviceInfo, not from this
     * response.
     */
    private void loadDeviceDetail(final boolean refresh) {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));

        MdeviceRequests.listTrustDevice(new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((OnlineDeviceInfo) data);
            }

            public void handleResult(OnlineDeviceInfo data) {
                // A null response is handled like a failure, which also stops a pull refresh.
                if (data == null) {
                    onFailed(null);
                } else if (isAdded()) {
                    activity.dismissLoadingBar();
                    MdeviceManager.getInstance().setDeviceDetail(data);
                    updateDeviceList(refresh);
                }
            }

            @Override
            public void onFailed(Object data) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    if (refresh) {
                        onDeviceListRefreshed(false);
                    }
                }
            }
        });
    }
}
