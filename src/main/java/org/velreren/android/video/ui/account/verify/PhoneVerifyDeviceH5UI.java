/*
 * Hosts a full-screen web view for verifying a new device, built in code instead of inflated from
 * a layout. onCreateView creates the view, and onViewCreated attaches the result listener before
 * calling init and applying the theme. On success, the intent's actionid chooses between
 * navigating to the under-login page and finishing with result 1000. On failure a toast is shown
 * and the page stays open.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.view.ThemeUtil;

public class PhoneVerifyDeviceH5UI extends A_BaseUIPage {
    private BindPhoneWebView bindPhoneWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindPhoneWebView = new BindPhoneWebView(activity);
        bindPhoneWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        return bindPhoneWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPhoneWebView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
            @Override
            public void onBindResult(boolean isSuccessful) {
                if (isSuccessful) {
                    // A missing extra defaults to 1, which takes the finish-with-result branch;
                    // only an explicit 0 navigates.
                    int actionid = activity.getIntent().getIntExtra("actionid", 1);
                    if (actionid == 0) {
                        activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
                    } else {
                        activity.setResult(1000);
                        activity.finish();
                    }
                } else {
                    PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_phone_my_account_new_device_fail));
                }
            }
        });

        // init runs after the listener is attached, so the listener is in place for any result
        // init reports.
        bindPhoneWebView.init();
        ThemeUtil.applyTheme(activity);
    }
}
