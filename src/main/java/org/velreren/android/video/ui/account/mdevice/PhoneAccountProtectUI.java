/*
 * Shows the account-protection page. It loads device-protection info and then the online device
 * list, caches both in the MdeviceManager singleton, and renders the cached online devices in a
 * pull-to-refresh list. onViewCreated either starts the two-step network load or renders straight
 * from the cache, depending on a flag passed through the activity's data; becoming visible again
 * always reloads. Every network callback checks isAdded before touching views. The pingback name
 * used for statistics comes from the cached retry limit and the current online device info.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

public class PhoneAccountProtectUI extends AccountBaseUIPage {
    private PLinearLayout statusLayout;
    private View errorLayout;
    private View contentLayout;
    private PtrSimpleRecyclerView deviceList;
    private OnlineOrTrustDeveiceAdapter adapter;
    private PTextView openTipText;
    private PTextView onlineDeviceText;
    /**
     * Local copy of the cached online device info, re-read from MdeviceManager in showDeviceList;
     * getPingbackName depends on it.
     */
    private OnlineDeviceInfo onlineDeviceInfo;
    /**
     * Set from the isNeedRefreshData argument; true makes onViewCreated load from the network
     * instead of rendering the cache, and it stays false when the activity data is absent or not a
     * Bundle.
     */
    private boolean needRefreshData;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_protect;
    }

    /**
     * initialization
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        // Arguments must be read before the load-or-show decision below, and views must exist
        // first because both paths touch them.
        readArguments();
        initViews();
        if (needRefreshData) {
            loadOnlineDeviceInfo();
        } else {
            showDeviceList();
        }
        if (PassportManager.isDebug()) {
            PassportLog.log("PhoneAccountProtectUI", "%s,%s", PassportAccountInfo.getUserId(), PassportAccountInfo.getUserName());
        }

        onPageShown();
    }

    private void readArguments() {
        Object data = activity.getData();
        if (data == null || !(data instanceof Bundle)) {
            return;
        }
        needRefreshData = ((Bundle) data).getBoolean("isNeedRefreshData", false);
    }

    @Override
    protected String bindActivity() {
        return "PhoneAccountProtectUI";
    }

    @Override
    protected String getPingbackName() {
        // The name is derived in priority order: retry limit 1 gives dev_protd; otherwise, with
        // info present, a non-empty d gives dev_nosugprot and an empty d gives dev_noprot; with no
        // info the empty string is returned. For example, retry limit 3 with d empty gives
        // dev_noprot.
        String name = "";
        if (MdeviceManager.getInstance().getRetryLimit() == 1) {
            name = "dev_protd";
        } else {
            if (onlineDeviceInfo != null) {
                if (!TextUtils.isEmpty(onlineDeviceInfo.d)) {
                    name = "dev_nosugprot";
                } else {
                    name = "dev_noprot";
                }
            }
        }
        return name;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this page to PhoneAccountActivity; any other host context throws
        // ClassCastException.
        activity = (PhoneAccountActivity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each reshow refetches both requests rather than trusting the cache.
        if (!hidden) {
            loadOnlineDeviceInfo();
        }
    }

    /**
     * initialize views
     */
    private void initViews() {
        errorLayout = contentView.findViewById(R.id.rl_error_layout);
        contentLayout = contentView.findViewById(R.id.rl_content_layout);
        deviceList = (PtrSimpleRecyclerView) contentView.findViewById(R.id.rcv_online_device);
        openTipText = (PTextView) contentView.findViewById(R.id.txt_open_tip);
        statusLayout = (PLinearLayout) contentView.findViewById(R.id.pl_status);
        onlineDeviceText = (PTextView) contentView.findViewById(R.id.tv_online_device);
        // These views start hidden and are not shown anywhere in this class.
        statusLayout.setVisibility(View.GONE);
        openTipText.setVisibility(View.GONE);

        deviceList.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-load is disabled, so refresh is the expected trigger; both callbacks run the
        // same online-device fetch.
        deviceList.setPullLoadEnable(false);
        deviceList.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchOnlineDevices();
            }

            @Override
            public void onLoadMore() {
                fetchOnlineDevices();
            }
        });

        // Tapping the error view retries the full two-step load.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOnlineDeviceInfo();
            }
        });
    }

    /**
     * Two requests run in a chain: protection info first, and online devices only after it
     * succeeds. A null result is routed to onFailed, and either failure shows the error view. Both
     * views are hidden up front so only the loading bar shows meanwhile.
     */
    private void loadOnlineDeviceInfo() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getMdeviceInfo(new ResponseCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                if (info == null) {
                    onFailed(null);
                } else {
                    // 保存信息
                    MdeviceManager.getInstance().setMdeviceInfo(info);
                    // The info is cached even if the page has been detached, but the second
                    // request is made only while the fragment is still added.
                    if (!isAdded()) {
                        return;
                    }
                    MdeviceRequests.getOnlineDevice(new ResponseCallback<OnlineDeviceInfo>() {
                        @Override
                        public void onSuccess(OnlineDeviceInfo info) {
                            if (info == null) {
                                onFailed(null);
                            } else {
                                // 保存信息
                                MdeviceManager.getInstance().setOnlineDeviceInfo(info);

                                // The response's a flag selects retry limit 1 or 3, and
                                // getPingbackName later reads that limit.
                                if (info.a) {
                                    MdeviceManager.getInstance().setRetryLimit(1);
                                } else {
                                    MdeviceManager.getInstance().setRetryLimit(3);
                                }

                                // The online info and retry limit are stored before this check, so
                                // a detached page still updates the shared cache.
                                if (!isAdded()) {
                                    return;
                                }
                                activity.dismissLoadingBar();
                                showDeviceList();
                            }
                        }

                        @Override
                        public void onFailed(Object object) {
                            if (!isAdded()) {
                                return;
                            }
                            activity.dismissLoadingBar();
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoadingBar();
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a fresh adapter on every call, so repeated refreshes replace the adapter instead of
     * updating it.
     */
    private void showDeviceList() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        onlineDeviceText.setText(R.string.psdk_phone_my_account_user_onlinedevice);
        onlineDeviceInfo = MdeviceManager.getInstance().getOnlineDeviceInfo();
        // getPingbackName runs after onlineDeviceInfo is re-read above, so the adapter gets a name
        // that matches the current info.
        adapter = new OnlineOrTrustDeveiceAdapter(activity, 0, getPingbackName(), null);
        deviceList.setAdapter(adapter);
        // When no online info is cached, the adapter receives a null device list.
        adapter.setDevices(onlineDeviceInfo == null ? null : onlineDeviceInfo.deviceList);
    }

    private void refreshDeviceList() {
        // Ends the pull-to-refresh indicator before re-rendering.
        deviceList.refreshComplete();
        onlineDeviceInfo = MdeviceManager.getInstance().getOnlineDeviceInfo();
        showDeviceList();
    }

    /**
     * Refetches only the online device list. It leaves the protection info and retry limit
     * untouched and is driven by pull-to-refresh.
     */
    private void fetchOnlineDevices() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        MdeviceRequests.getOnlineDevice(new ResponseCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo info) {
                if (info == null) {
                    onFailed(null);
                } else {
                    // 保存信息
                    MdeviceManager.getInstance().setOnlineDeviceInfo(info);

                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoadingBar();
                    refreshDeviceList();
                }
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoadingBar();
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                // On failure the list is re-rendered from whatever is already cached, which also
                // ends the refresh indicator.
                refreshDeviceList();
            }
        });
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            PassportStatistics.sendClickPingback("account_accguard_back", getPingbackName());
        }

        // Returning false reports the key as not handled here; the back press is only recorded as
        // a pingback.
        return false;
    }
}
