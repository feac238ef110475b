/*
 * QR-code login page. On each resume it requests a QR token and shows the code image. It then
 * polls the server every two seconds until the code is confirmed, and replaces the code after
 * sixty seconds unless it has been scanned. One Handler, refreshHandler, carries both the polling
 * and the refresh timer; stopPolling cancels both, and it runs on pause, on each refresh and once
 * a poll succeeds. A poll reporting the scanned state switches the view to the scan-success
 * layout. A successful poll passes the returned code to PassportManager.authLogin, which ends in
 * checkMultiAccount.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.QrLoginApi;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;

public class LoginByQRCodeUI extends AbsMultiAccountUI implements View.OnClickListener {

    private PDraweeView qrImage;
    private PRelativeLayout qrLayout;
    private PLinearLayout scanSuccessLayout;
    private PTextView backToScanText;
    private ImageView refreshButton;
    private TextView qrTipText, helpText;
    private OtherWayView otherWayView;
    /**
     * Non-null only while a code is live. startPolling and scheduleQrRefresh post nothing when it
     * is null, which is how stopPolling ends the loop.
     */
    private Handler refreshHandler;
    /**
     * qrExpired lets a tap on the image fetch a new code. firstShow limits its pingback to the
     * first image shown, and firstScanLog limits its pingback to the first scan per scan cycle.
     * qrScanned also changes getPingbackName and blocks the timed refresh.
     */
    private boolean firstShow = true, qrScanned = false, qrExpired, firstScanLog = true;
    protected String qrToken, qrAuthKey;

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setCurrentPage("LoginByQRCodeUI");
        return R.layout.psdk_login_qr;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // contentView is set from the passed view before initViews looks up its children.
        this.contentView = view;
        initViews();
        PassportManager.getClientAdapter().trackIntent(activity.getIntent(), LoginManager.getInstance().getPingbackPage());

        onPageShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new code is requested on every resume, pairing with onPause stopping the timers, so a
        // code left showing in the background is not reused.
        refreshQrCode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels both the pending poll and the sixty-second refresh while the page is not
        // visible.
        stopPolling();
    }

    public void initViews() {
        qrImage = contentView.findViewById(R.id.iv_qrlogin);
        refreshButton = contentView.findViewById(R.id.iv_qrlogin_refresh);
        qrTipText = contentView.findViewById(R.id.tv_qrlogin_tip);
        qrLayout = contentView.findViewById(R.id.pr_qr);
        scanSuccessLayout = contentView.findViewById(R.id.pl_qr_scan_success);
        backToScanText = contentView.findViewById(R.id.tv_back_to_scan);
        backToScanText.setOnClickListener(this);
        qrImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps act only after a token request or image load has failed; a live code
                // ignores them.
                if (qrExpired) {
                    PassportStatistics.sendClick("psprt_qrcodechg", getPingbackName());
                    refreshQrCode();
                }
            }
        });
        // getPageName returns this constant here, so this class sets up the help link, other-way
        // view and register button. The branch differs only if getPageName is overridden.
        if ("LoginByQRCodeUI".equals(getPageName())) {
            helpText = (TextView) contentView.findViewById(R.id.tv_help);
            if (PassportManager.getUiConfig().isHelpEnabled()) {
                helpText.setOnClickListener(this);
            } else {
                helpText.setVisibility(View.GONE);
            }
            otherWayView = contentView.findViewById(R.id.other_way_view);
            otherWayView.setFragment(this);
            setupRegisterButton();
        }
    }

    private void setupRegisterButton() {
        PhoneAccountActivity thisActivity = ((PhoneAccountActivity) activity);
        thisActivity.getTopRightButton().setVisibility(View.VISIBLE);
        thisActivity.getTopRightButton().setText(R.string.psdk_phone_register);
        thisActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        thisActivity.getTopRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 注册
                PassportStatistics.sendClick("", getPingbackName());
                LoginHelper.hideSoftKeyboard(activity);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                try {
                    activity.navigateToPage(PhoneAccountActivity.PageType.REGISTER.ordinal(), true, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_help) {
            PassportStatistics.sendClick("", getPingbackName());
            PassportManager.getClientAdapter().openHelp(activity);
        } else if (id == R.id.tv_back_to_scan) {
            PassportStatistics.sendClick("", getPingbackName());
            // Resets the scan state, including the shared flag in LoginManager, and drops the old
            // code's polling before requesting a fresh code.
            qrScanned = false;
            firstScanLog = true;
            LoginManager.getInstance().setQrScanned(false);
            stopPolling();
            scanSuccessLayout.setVisibility(View.GONE);
            qrLayout.setVisibility(View.VISIBLE);
            refreshQrCode();
        }
    }

    /**
     * Shows the spinning refresh icon while a token or image is being fetched.
     * hideRefreshAnimation undoes it on success or failure.
     */
    private void showRefreshAnimation() {
        refreshButton.setVisibility(View.VISIBLE);
        Animation startAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.psdk_phone_account_vcode_refresh_anim);
        refreshButton.setAnimation(startAnimation);
        refreshButton.startAnimation(startAnimation);
    }

    private void hideRefreshAnimation() {
        refreshButton.clearAnimation();
        refreshButton.setVisibility(View.GONE);
    }

    protected int getQrType() {
        return 0;
    }

    private void refreshQrCode() {
        qrExpired = false;
        stopPolling();
        showRefreshAnimation();
        // The placeholder replaces the old code at once, so the outdated code is not shown while
        // the new one loads.
        qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
        qrTipText.setVisibility(View.INVISIBLE);
        // With getQrType returning 0 here, the first argument is 0; only a type of 2 sends 1.
        QrLoginApi.requestQrToken(getQrType() == 2 ? 1 : 0, qrAuthKey,
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        showQrCode(result);
                    }

                    public void showQrCode(final String qr) {
                        // The token can arrive after the fragment is detached, and then nothing is
                        // loaded.
                        if (isAdded()) {
                            // The token and the QR type are turned into an image URL. The image
                            // load, not the token, decides when the code counts as ready.
                            String qrCodeDesc = PassportAccountInfo.buildQrImageUrl("", qr, getQrType());
                            qrImage.loadImage(qrCodeDesc, new BaseControllerListener() {

                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                                    if (isAdded()) {
                                        hideRefreshAnimation();
                                        // Polling and the refresh timer start only once the image
                                        // is actually on screen.
                                        onQrReady(qr);
                                        if (firstShow) {
                                            PassportStatistics.sendClick("", getPingbackName());
                                            firstShow = false;
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    // Marking the code expired lets the next tap on the image
                                    // request a new one.
                                    qrExpired = true;
                                    if (isAdded()) {
                                        qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
                                        hideRefreshAnimation();
                                        PassportLog.getInstance().log(throwable != null ? throwable.toString() : "");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Object result) {
                        qrExpired = true;
                        if (isAdded()) {
                            qrImage.setImageResource(R.drawable.psdk_qrlogin_bg);
                            hideRefreshAnimation();
                            // A String failure result is shown as an error dialog. Anything else,
                            // including null, gets the network-failure toast.
                            if (result != null && result instanceof String) {
                                AccountDialogs.showErrorCodeDialog(activity, (String) result, null, "");
                            } else {
                                PassportStatistics.sendClick("", getPingbackName());
                                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                            }
                        }
                    }
                });

    }

    private void onQrReady(String qrAuthKey) {
        qrTipText.setVisibility(View.VISIBLE);
        // The previous handler is dropped first, so only one poll chain and one refresh timer
        // exist for the current code.
        stopPolling();
        refreshHandler = new Handler();
        scheduleQrRefresh();
        startPolling(qrAuthKey);
    }

    private void scheduleQrRefresh() {
        if (refreshHandler != null) {
            // Fires once after 60000 ms. refreshQrCode then stops this handler and starts a new
            // cycle.
            refreshHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // a scanned code is kept while the phone confirms it; "back to scan" asks for a new one
                    if (!qrScanned) {
                        PassportStatistics.sendClick("psprt_qrcodechg", getPingbackName());
                        refreshQrCode();
                    }
                }
            }, 60000L);
        }
    }

    private void startPolling(final String authKey) {
        if (refreshHandler != null) {
            // Each check is posted 2000 ms after the previous one was answered. The next poll is
            // posted only from the failure callback, so checks within one chain never overlap.
            refreshHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    QrLoginApi.checkQrLogin(authKey, new ResponseCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            handleAuthCode(result);
                        }

                        public void handleAuthCode(String authCode) {
                            // 登录成功
                            stopPolling();
                            if (isAdded()) {
                                loginByAuthCode(authCode);
                            }
                            return;
                        }

                        @Override
                        public void onFailure(Object result) {
                            // 继续轮询
                            if (isAdded()) {
                                // A String failure equal to the compared value marks the code as
                                // scanned but not yet confirmed. The view then switches to the
                                // scan-success layout, and polling continues. Any other failure
                                // just polls again.
                                if (result != null && result instanceof String && "".equals(result)) {
                                    qrLayout.setVisibility(View.GONE);
                                    scanSuccessLayout.setVisibility(View.VISIBLE);
                                    qrScanned = true;
                                    if (firstScanLog) {
                                        firstScanLog = false;
                                        PassportStatistics.sendPageShow(getPingbackName());
                                    }
                                    LoginManager.getInstance().setQrScanned(true);
                                }
                                // If stopPolling ran while this check was in flight,
                                // refreshHandler is null, so this call posts nothing and the chain
                                // ends.
                                startPolling(authKey);
                            }
                        }
                    });
                }
            }, 2000L);
        }
    }

    private void stopPolling() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            // Nulling the field, and not just clearing its callbacks, is what turns later
            // startPolling and scheduleQrRefresh calls into no-ops.
            refreshHandler = null;
        }
    }

    private void loginByAuthCode(String authCode) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_login));
        PassportManager.authLogin(authCode, new ActionCallback() {

            @Override
            public void onSuccess() {
                // Saved before the isAdded check, so the login way is recorded even when the page
                // is gone.
                LoginPreferences.setLastLoginWay(getPageName());
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    if ("".equals(LoginManager.getInstance().getPingbackPage())) {
                        PassportStatistics.sendPageShow("");
                    } else if ("LoginByQRCodeUI".equals(getPageName())) {
                        PassportStatistics.sendPageShow("");
                    } else if ("PhoneVerifyQRCodeUI".equals(getPageName())) {
                        PassportStatistics.sendPageShow("");
                    }
                    // A successful login continues through the parent's multi-account check.
                    checkMultiAccount();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // The error code is reported under the current pingback name, which becomes
                    // qr_login_ok once the code has been scanned.
                    PassportStatistics.sendError(getPingbackName(), new String[]{code});
                    AccountDialogs.showErrorCodeDialog(activity, msg, code, getPingbackName());
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("", getPingbackName());
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    protected void exitLogin() {
        // actionid defaults to 1 when absent. Only an explicit 0 leads to the logged-in page; any
        // other value closes the activity.
        if (activity.getIntent().getIntExtra("actionid", 1) == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    @Override
    protected String getPageName() {
        return "LoginByQRCodeUI";
    }

    @Override
    protected String getPingbackName() {
        // Switches to a fixed name once the code is scanned; otherwise it uses the page name held
        // by LoginManager.
        return qrScanned ? "qr_login_ok" : LoginManager.getInstance().getPingbackPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // otherWayView is created only in the LoginByQRCodeUI branch of initViews, hence the null
        // checks here and in onDestroyView.
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }
}
