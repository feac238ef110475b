/*
 * Runs a screen where the user types an SMS verification code sent to a phone number, then submits
 * it along a path chosen by the integer pageAction. On creation it reads the phone number, area
 * code, area name, flags and pageAction from the activity's data bundle or from saved state. It
 * then builds the code-input views, starts the resend countdown and raises the keyboard. When the
 * input reports the code complete, onCodeComplete joins the digits into authCode and dispatches to
 * a change-phone, login, registration-check, primary-device, trusted-device or plain code-check
 * request. For pageAction 9 the device retry count picks among the device requests. Each request
 * callback clears the loading bar and then moves to another page or empties the boxes for another
 * try; resends go through verifyCallback, which may open an image-code dialog or a captcha page
 * first.
 */
package org.velreren.android.video.ui.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.CodeVerifier;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.ActionCallbackWithRedirect;
import com.iqiyi.passportsdk.account.CheckPhoneCallback;
import com.iqiyi.passportsdk.account.VerifyCodeCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.interflow.InterflowHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountRequest;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.ProblemsDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.lite.VerifyCodeInput;
import org.velreren.android.video.ui.account.lite.VerifyCodeListener;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.android.video.ui.account.login2.LoginTypeMapper;
import org.velreren.android.video.ui.account.login2.MaskUtils;
import org.velreren.basecore.utils.KeyboardUtils;

/**
 * Acts as the listener for three sources: the image-code dialog calls onCodeEntered, the code
 * input calls onRequestInput, onCodeComplete and onResendClick, and the countdown handler calls
 * onTick and onFinish.
 */
public class PhoneVerifySmsCodeUI extends AbsMultiAccountUI implements VcodeEnterDialog.CodeEnteredListener, VerifyCodeListener, SmsCountdownHandler.CountdownListener {
    /**
     * Link at the bottom of the screen that opens the problems dialog; its layout params are
     * rebuilt whenever the keyboard shows or hides.
     */
    private TextView problemsView;
    /**
     * Built on first use in showProblemsDialog and then reused, so its item list reflects
     * pageAction at the time it was built.
     */
    private ProblemsDialog problemsDialog;
    /**
     * Holds the digit boxes, their underline views, the resend and phone labels, the current box
     * index, the pending digits and the delayed clear runnable; every reset path in this class
     * writes into these fields directly.
     */
    private VerifyCodeInput viewHolder;
    /**
     * Kept so onDestroyView can detach the same listener that initViews attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Stays null until the first image-code error. Once it is set, resendSms re-shows this dialog
     * instead of sending, so the next send goes through onCodeEntered with the typed image code.
     */
    private VcodeEnterDialog vcodeDialog;

    /**
     * Package-private and not final. It is filled from the activity data or saved state and read
     * by every request in the class.
     */
    String phoneNumber;
    String areaCode = "";
    private String areaName = "";
    private boolean isBaseLine = false;
    /**
     * Passed to replacePhoneNumber and used to choose page_action_number 1 or 2 for the page shown
     * after a successful change.
     */
    private boolean isMdeviceChangePhone;
    /**
     * Integer that routes onCodeComplete, the problems dialog items, the failure dialogs, getRpage
     * and getVerifyType. It is saved under "page_action_vcode". A missing key leaves it 0, which
     * falls through to submitVerifyCode.
     */
    private int pageAction;

    /**
     * Becomes true once the user confirms leaving in the back dialog. After that, handleKeyDown
     * stops consuming back presses.
     */
    private boolean exiting;
    /**
     * When set, resends and code checks go through CodeVerifier instead of AccountService. The
     * over-limit dialog's first button then finishes the activity, and the flag is forwarded to
     * the password page.
     */
    private boolean inspectFlag;
    /**
     * Shared key for the flag in the incoming data bundle, in saved state and in the bundle sent
     * to the password page.
     */
    private final static String KEY_INSPECT_FLAG = "KEY_INSPECT_FLAG";
    //计时器
    private SmsCountdownHandler handler = new SmsCountdownHandler(this);

    /**
     * Rebuilt from the boxes on each onCodeComplete. It is sent by every submit request and
     * forwarded to the set-password pages.
     */
    String authCode;
    /**
     * Shared by resendSms, onCodeEntered and the captcha result in onActivityResult, so all three
     * send paths end in the same success and failure handling.
     */
    private VerifyCodeCallback verifyCallback = new VerifyCodeCallback() {
        @Override
        public void onSuccess() {
            // Replies can arrive after the page is gone, so the isAdded() check skips all UI work
            // in that case. The same guard appears in most callbacks below.
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoadingBar();
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_phone_email_register_vcodesuccess);

                // Moving the index back to 0 and blanking every box makes the newly sent code
                // start in the first box. The keyboard is then raised on that box.
                viewHolder.currentIndex = 0;
                for (EditText edit : viewHolder.blockEdits) {
                    edit.setText(null);
                }
                LoginHelper.showSoftKeyboard(viewHolder.getCurrentBlock(), activity);
            }
        }

        @Override
        public void onFailed(String code, String msg) {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoadingBar();
                PassportStatistics.sendFailure(getRpage(), new String[]{code});

                // Most failure paths in this class send message 2 to the countdown handler, while
                // every send first queues message 1 to restart the count.
                handler.sendEmptyMessage(2);
                // With pageAction 9, some codes get a plain single-button dialog with its own show
                // event. Other codes, and every other pageAction, get the error-code dialog.
                if (pageAction == 9) {
                    if ("".equals(code)) {
                        AccountDialogs.showSingleButtonDialog(activity, msg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PassportStatistics.sendClick("", getRpage());
                            }
                        });
                        PassportStatistics.sendShow("ver_versmstop");
                    } else if ("".equals(code)) {
                        AccountDialogs.showSingleButtonDialog(activity, msg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PassportStatistics.sendClick("", getRpage());
                            }

                        });
                        PassportStatistics.sendShow("ver_vercounttop");
                    } else {
                        AccountDialogs.showErrorCodeDialog(activity, msg, code, getRpage());
                    }
                } else {
                    AccountDialogs.showErrorCodeDialog(activity, msg, code, getRpage());
                }
            }
        }

        @Override
        public void onNetworkError() {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportStatistics.sendClick("", getRpage());
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }

        //re-captcha
        @Override
        public void onVcodeError(String type) {
            if (isAdded()) {
                activity.dismissLoadingBar();
                PassportStatistics.sendClick("", getRpage());
                if (vcodeDialog != null) {
                    vcodeDialog.showError(type);
                } else {
                    vcodeDialog = VcodeEnterDialog.newInstance("PhoneVerifyCodeUI", getRpage());
                    vcodeDialog.show(activity.getSupportFragmentManager(), "PhoneVerifyCodeUI");
                }
            }
        }

        @Override
        public void onSmsOverLimit() {
            if (isAdded()) {
                if (vcodeDialog != null) {
                    vcodeDialog.dismiss();
                }
                activity.dismissLoadingBar();
                PassportStatistics.sendClick("", getRpage());
                // Only inspect mode and the tip-type actions (2, 3, 4, 5) get the two-button
                // dialog offering the up-SMS page; every other action just gets a toast. The
                // negative button takes the cancel label only when inspectFlag is false.
                if (inspectFlag || isTipsType()) {
                    String negativeText = inspectFlag ? "" : getString(R.string.psdk_btn_cancel);
                    AccountDialogs.createTwoButtonDialog(activity,
                            getString(R.string.psdk_sms_over_limit_tips),
                            negativeText,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PassportStatistics.sendClick("", getRpage());
                                    if (inspectFlag) {
                                        activity.finish();
                                    }
                                }

                            },
                            getString(R.string.psdk_sms_btn_use_up),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Hands the phone, area code, area name and pageAction (under
                                    // page_action_upsms) to the up-SMS page. The verify flag is
                                    // cleared before navigating.
                                    Bundle b = new Bundle();
                                    b.putString("phoneNumber", phoneNumber);
                                    b.putString("areaCode", areaCode);
                                    b.putString("areaName", areaName);
                                    b.putInt("page_action_upsms", pageAction);
                                    LoginManager.getInstance().setVerifyFlag(false);
                                    activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_UP_SMS.ordinal(), b);
                                    PassportStatistics.sendClick("", getRpage());
                                }
                            });
                    if (pageAction == 9) {
                        PassportStatistics.sendShow("ver_smstop");
                    } else {
                        PassportStatistics.sendShow("");
                    }
                } else {
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_sms_over_limit_tips);
                }
            }
        }

        @Override
        public void onNeedCaptcha() {
            // Unlike the other callbacks there is no isAdded() check here. Request code 2 matches
            // the branch in onActivityResult that resends the code with the returned token.
            activity.dismissLoadingBar();
            PassportStatistics.sendClick("", getRpage());
            LoginHelper.openCaptchaPage(activity, activity.getCurrentPage(), 2);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews finds its child views through contentView, so it is set before initViews runs.
        contentView = view;
        // A fresh start reads the activity's data bundle. A recreated page reads the same fields
        // back from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            restoreFromIntent();
        } else {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            isBaseLine = savedInstanceState.getBoolean("isBaseLine");
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            pageAction = savedInstanceState.getInt("page_action_vcode");
            inspectFlag = savedInstanceState.getBoolean(KEY_INSPECT_FLAG);
        }
        initViews();
        restoreArgs(savedInstanceState);
        postInitAgreement();//显示键盘
        onPageShown();
    }

    private void postInitAgreement() {
        // Runs 100 ms later on the view's message queue, after onViewCreated has returned, and
        // shows the keyboard on whichever box is current at that moment.
        viewHolder.getCurrentBlock().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginHelper.showSoftKeyboard(viewHolder.getCurrentBlock(), activity);
            }
        }, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys here must match the ones read in onViewCreated. Renaming one without the other
        // loses that field on recreation.
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putBoolean("isBaseLine", isBaseLine);
        outState.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean(KEY_INSPECT_FLAG, inspectFlag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the keyboard listener and drops any queued message 1, so the countdown handler
        // gets no more restart requests for this destroyed view.
        KeyboardUtils.detach(activity, layoutListener);
        handler.removeMessages(1);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportStatistics.sendClick("", getRpage());
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && !exiting) {
            // With no activity there is nothing to show a dialog on, so the key is consumed
            // without further action.
            if (activity == null) {
                return true;
            }
            AccountDialogs.createTwoButtonDialog(activity, activity.getString(R.string.psdk_get_verify_code_back_tip), "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PassportStatistics.sendClick("", getRpage());
                            exiting = true;
                            // Any exception from handleBack is printed and not rethrown, so the
                            // dialog's click handler finishes normally.
                            try {
                                activity.handleBack();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            PassportStatistics.sendClick("", getRpage());
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A result with no data passes a null token to bindPhoneByToken.
            bindPhoneByToken(data != null ? data.getStringExtra("token") : null);
        } else if (requestCode == 1) {
            activity.showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
            PassportManager.getToastHelper().showToast(activity, R.string.psdk_account_changephone_setfail);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
            // The countdown is restarted before the request is sent, matching the other send
            // paths.
            handler.sendEmptyMessage(1);
            String token = data != null ? data.getStringExtra("token") : null;
            AccountService.getInstance().sendCode(getVerifyType(), phoneNumber, areaCode, token, verifyCallback);
        }
    }

    public void showMessage(String msg) {
        // Delegates to the holder's fillCode, which writes msg into the digit boxes.
        viewHolder.fillCode(msg);
    }

    @Override
    public void onRequestInput(View view) {
        LoginHelper.showSoftKeyboard(view, activity);
    }

    /**
     * Clears pendingDigits, records the click, shows the loading bar and concatenates the box
     * texts in order. For example, six boxes holding 4, 0, 7, 1, 9, 2 give authCode "407192".
     * pageAction then picks the request.
     */
    @Override
    public void onCodeComplete() {
        viewHolder.pendingDigits = null;
        PassportStatistics.sendClick("iv_sent", getRpage());
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        authCode = "";
        for (EditText et : viewHolder.blockEdits) {
            authCode += et.getText().toString();
        }
        // 7 changes the phone, 3 logs in, 1, 4 and 5 check registration first, and 6 sets the
        // primary device. For 9 with retry count 1 to 5 a device step runs. Everything else,
        // including 2, 8 and 9 with any other retry count, goes to submitVerifyCode.
        if (this.pageAction == 7) {
            changePhone();
        } else if (this.pageAction == 3) {
            loginByPhone();
        } else if (this.pageAction == 4 || this.pageAction == 1 || this.pageAction == 5) {
            checkPhoneRegistered();
        } else if (this.pageAction == 6) {
            setPrimaryDevice();
        } else if (isDeviceVerifyStep()) {
            // Retry count 1 binds a trusted device and opens the protect page, 5 binds and opens
            // the trusted-device page, 2 takes a device offline, 3 deletes a trusted device, and 4
            // switches account. isDeviceVerifyStep guarantees one of these five matches.
            if (MdeviceManager.getInstance().getRetryCount() == 1) {
                bindTrustDevice(false);
            } else if (MdeviceManager.getInstance().getRetryCount() == 5) {
                bindTrustDevice(true);
            } else if (MdeviceManager.getInstance().getRetryCount() == 2) {
                offlineDevice();
            } else if (MdeviceManager.getInstance().getRetryCount() == 3) {
                deleteDevice();
            } else if (MdeviceManager.getInstance().getRetryCount() == 4) {
                loginByAccount();
            }
        } else {
            submitVerifyCode();
        }
    }

    @Override
    public void onResendClick() {
        PassportStatistics.sendClick("iv_resent", getRpage());
        resendSms();
    }

    @Override
    public void onTick(int seconds) {
        viewHolder.resendText.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, seconds));
        viewHolder.resendText.setEnabled(false);
    }

    @Override
    public void onFinish() {
        viewHolder.resendText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        viewHolder.resendText.setEnabled(true);
    }

    private void initViews() {
        // The holder is given this page as its listener, which is how onCodeComplete,
        // onResendClick and onRequestInput get called.
        viewHolder = new VerifyCodeInput(contentView, this);
        problemsView = (TextView) contentView.findViewById(R.id.tv_problems);

        problemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The problems list opens only when SMS or interflow is available. Otherwise an OK
                // dialog is shown, and dismissing it runs verifyByVoice.
                if (InterflowHelper.isInterflowAvailable(activity) || PassportUtils.isSmsAvailable(activity)) {
                    showProblemsDialog();
                } else {
                    AccountDialogs.showOkDialog(activity, getString(R.string.psdk_phone_my_account_no_sms_tip),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    verifyByVoice();
                                }
                            });
                }
            }
        });

        // The layout params are created fresh on every keyboard event, so hiding the keyboard
        // returns the bottom margin to 0. When the keyboard shows, the link sits 20 px lower than
        // the keyboard height; an 800 px keyboard gives a 780 px margin.
        layoutListener = KeyboardUtils.attach(activity, new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(final boolean show) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (show) {
                    lp.bottomMargin = KeyboardUtils.getKeyboardHeight(activity) - 20;
                }
                problemsView.setLayoutParams(lp);
            }

            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {

            }
        });
    }

    /**
     * pageAction 1 and 2 use one item list, mapped as item 0 to SMS-delay tips, item 1 to online
     * service and item 2 to online service. Other actions use the other list, mapped as item 0 to
     * verifyByVoice, item 1 to SMS-delay tips and item 2 to online service. Positions beyond 2
     * only dismiss the dialog.
     */
    final void showProblemsDialog() {
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(activity);
            if (pageAction != 2 && pageAction != 1) {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify2));
            } else {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify3));
            }

            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemsDialog.dismiss();
                    switch (position) {
                        case 0:
                            if (pageAction == 2 || pageAction == 1) {
                                showSmsDelayTips();
                            } else {
                                verifyByVoice();
                            }
                            break;

                        case 1:
                            if (pageAction == 2 || pageAction == 1) {
                                openOnlineService();
                            } else {
                                showSmsDelayTips();
                            }
                            break;
                        case 2:
                            openOnlineService();
                            break;
                    }
                }
            });
        }
        problemsDialog.show();
        PassportStatistics.sendClick("", getRpage());
    }

    /**
     * Sends the transition action when the appeal system is open. Otherwise it opens online
     * service, the same as openOnlineService but without its click event.
     */
    private void verifyByVoice() {
        PassportStatistics.sendClick("", getRpage());
        if (LoginHelper.isAppealSysOpen()) {
            LoginHelper.sendTransitionAction();
        } else {
            PassportManager.getUiAction().openOnlineService(activity);
        }
    }

    /**
     * Tip-type actions (2, 3, 4, 5) get a dialog whose second button opens the up-SMS page with
     * the phone data. pageAction 1 gets the registration toast, and any other action gets the
     * over-limit toast.
     */
    private void showSmsDelayTips() {
        PassportStatistics.sendClick("psprt_smsdelay", getRpage());
        if (isTipsType()) {
            AccountDialogs.createTwoButtonDialog(activity, getString(R.string.psdk_sms_choose_tips), getString(R.string.psdk_btn_cancel),

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PassportStatistics.sendClick("", "");
                        }
                    },

                    getString(R.string.psdk_sms_btn_use_up),

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle b = new Bundle();
                            b.putString("phoneNumber", phoneNumber);
                            b.putString("areaCode", areaCode);
                            b.putString("areaName", areaName);
                            b.putInt("page_action_upsms", pageAction);
                            LoginManager.getInstance().setVerifyFlag(false);
                            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFY_UP_SMS.ordinal(), b);
                            PassportStatistics.sendClick("", "");
                        }
                    });
        } else if (pageAction == 1) {
            PassportManager.getToastHelper().showToast(activity, R.string.psdk_sms_over_reg_tips);
        } else {
            PassportManager.getToastHelper().showToast(activity, R.string.psdk_sms_over_limit_tips);
        }
    }

    private void openOnlineService() {
        PassportStatistics.sendClick("", getRpage());
        PassportManager.getUiAction().openOnlineService(activity);
    }

    /**
     * Only a Bundle is read; any other data leaves the fields at their defaults, with phoneNumber
     * null and pageAction 0. areaName has no default, so a missing key gives null.
     */
    private void restoreFromIntent() {
        Object data = activity.getData();
        if (data != null && data instanceof Bundle) {
            Bundle b = (Bundle) data;
            phoneNumber = b.getString("phoneNumber", "");
            areaCode = b.getString("areaCode", "");
            areaName = b.getString("areaName");
            inspectFlag = b.getBoolean(KEY_INSPECT_FLAG, false);
            isBaseLine = b.getBoolean("isBaseLine", false);
            isMdeviceChangePhone = b.getBoolean("isMdeviceChangePhone", false);
            pageAction = b.getInt("page_action_vcode");
        }
    }

    /**
     * If the phone is still empty and saved state exists, phone and area code are read again. The
     * masked phone is then shown and message 1 starts the countdown from the beginning.
     */
    private void restoreArgs(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        viewHolder.smsPhoneText.setText(getAreaPhoneText());
        //从头开始计时
        handler.sendEmptyMessage(1);
        viewHolder.pendingDigits = null;
    }

    private String getAreaPhoneText() {
        // The displayed phone text comes from MaskUtils, which is given both the area code and the
        // number.
        return MaskUtils.maskPhone(areaCode, phoneNumber);
    }

    /**
     * Once an image-code dialog exists, resending means showing it again, and the send happens in
     * onCodeEntered. Otherwise the countdown restarts and the SMS is sent straight away.
     */
    private void resendSms() {
        if (vcodeDialog != null) {
            vcodeDialog.show(activity.getSupportFragmentManager(), "PhoneVerifyCodeUI");
        } else {
            //加载动画
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
            //重启计时器
            handler.sendEmptyMessage(1);
            // Inspect mode sends through CodeVerifier with the service's pending and SMS tokens.
            // Normal mode sends by verify type without a token.
            if (inspectFlag) {
                CodeVerifier.sendCode(phoneNumber, AccountService.getInstance().getPendingToken(), AccountService.getInstance().getSmsToken(), areaCode, verifyCallback);
            } else {
                AccountService.getInstance().sendCode(getVerifyType(), phoneNumber, areaCode, verifyCallback);
            }
        }
    }

    @Override
    public void onCodeEntered(String vcode) {
        //加载动画
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        handler.sendEmptyMessage(1);
        AccountService.getInstance().sendCode(getVerifyType(), phoneNumber, areaCode, vcode, null, verifyCallback);
    }

    /**
     * On success, shows a toast and returns to the logged-in page, with page_action_number 1 when
     * this is a device-triggered change and 2 otherwise. On redirect, opens the captcha with
     * request code 1, whose result arrives in onActivityResult and finishes through
     * bindPhoneByToken.
     */
    private void changePhone() {
        AccountService.getInstance().replacePhoneNumber(isMdeviceChangePhone, authCode, areaCode, phoneNumber, new ActionCallbackWithRedirect() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_account_changephone_setsuccuss));
                    Bundle b = new Bundle();
                    b.putString("areaCode", areaCode);
                    b.putString("phoneNumber", phoneNumber);
                    if (isMdeviceChangePhone) {
                        b.putInt("page_action_number", 1);
                    } else {
                        b.putInt("page_action_number", 2);
                    }
                    activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, b);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    PassportStatistics.sendFailure(getRpage(), new String[]{code});

                    // Particular codes lead either to a dialog whose dismissal reopens the
                    // change-phone page and finishes this activity, or to a plain dialog. Any
                    // other code toasts and resets the boxes.
                    if ("".equals(code)) {
                        AccountDialogs.showOkDialog(activity, msg, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PassportStatistics.sendClick("", getRpage());
                                LoginHelper.openChangePhonePage(activity);
                                activity.finish();
                            }
                        });
                    } else if ("".equals(code)) {
                        AccountDialogs.showDismissDialog(activity, msg, null);
                    } else {
                        showErrorAndReset(msg, code);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("", getRpage());
                    handler.sendEmptyMessage(2);
                    showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }

            @Override
            public void onRedirect() {
                activity.dismissLoadingBar();
                PassportStatistics.sendClick("", getRpage());
                LoginHelper.openCaptchaPage(activity, activity.getCurrentPage(), 1);
            }
        });
    }

    /**
     * uname is the value handed over by checkPhoneAccount's onResult, and hasUname decides the
     * screen after login. The last login way is written before the isAdded() check, so it is
     * recorded even when the page is gone.
     */
    private void verifyPhoneLogin(final String uname, final boolean hasUname) {
        PassportManager.loginByVerifiedPhone(areaCode, phoneNumber, uname, new ActionCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    PassportStatistics.sendFailure(getRpage(), new String[]{code});
                    showVerifyResult(msg, code);
                }
            }

            @Override
            public void onSuccess() {
                if (pageAction == 4 || pageAction == 5) {
                    LoginPreferences.setLastLoginWay("LoginBySMSUI");
                    PassportStatistics.sendShow("");
                }
                if (pageAction == 1) {
                    LoginPreferences.setLastLoginWay("LoginBySMSUI");
                }
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    // Only actions 1 and 4 without a user name show the login toast here.
                    if (pageAction == 1 && !hasUname) {
                        PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_login_success));
                    } else if (pageAction == 4 && !hasUname) {
                        PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_login_success));
                    }
                    // A registration that returned a user name goes to info editing when the login
                    // status is normal; otherwise it finishes with the registration toast. Every
                    // other case continues into the inherited multi-account check.
                    if (pageAction == 1 && hasUname) {
                        PassportStatistics.sendShow("");
                        if (EditInfoUtils.isNormalLoginStatus()) {
                            gotoEditInfo();
                        } else {
                            LoginHelper.hideSoftKeyboard(activity);
                            PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_phone_my_account_reg_success));
                            activity.finish();
                        }
                    } else {
                        LoginHelper.hideSoftKeyboard(activity);
                        checkMultiAccount();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    PassportStatistics.sendClick("", getRpage());
                    showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }
        });
    }

    /**
     * Logs in with the typed code. Success records the last login way, sets login state 0 and
     * leaves through finishByAccountState. Failures toast and reset the boxes.
     */
    private void loginByPhone() {
        PassportStatistics.sendClick("", "");
        AccountService.getInstance().loginWithCredentials(areaCode, phoneNumber, authCode,
                new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        LoginPreferences.setLastLoginWay("LoginByPhoneUI");
                        PassportAccountInfo.setLoginState(0);
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            handler.sendEmptyMessage(2);
                            finishByAccountState();
                            PassportStatistics.sendShow("");
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            handler.sendEmptyMessage(2);
                            PassportStatistics.sendFailure(getRpage(), new String[]{code});
                            showErrorAndReset(msg, code);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            handler.sendEmptyMessage(2);
                            PassportStatistics.sendClick("", getRpage());
                            showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                });
    }

    /**
     * True only when pageAction is 9 and the device retry count is 1 to 5. For example, pageAction
     * 9 with retry count 0 returns false and ends up in submitVerifyCode, then handleVerifyResult.
     */
    private boolean isDeviceVerifyStep() {
        return pageAction == 9 && (MdeviceManager.getInstance().getRetryCount() == 1 ||
                MdeviceManager.getInstance().getRetryCount() == 2 ||
                MdeviceManager.getInstance().getRetryCount() == 3 ||
                MdeviceManager.getInstance().getRetryCount() == 4 ||
                MdeviceManager.getInstance().getRetryCount() == 5);
    }

    /**
     * One callback serves both checkers. On success, pageAction 8 opens the password page, and 9
     * goes to handleVerifyResult. Otherwise, a current user with no phone binds the number, and a
     * user with a phone goes to set the password. The loading bar stays up on the 9 and bind paths
     * because those requests dismiss it later.
     */
    private void submitVerifyCode() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    handler.sendEmptyMessage(2);
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_phone_my_account_vcode_success);
                    if (pageAction == 8) {
                        activity.dismissLoadingBar();
                        // In inspect mode only the flag is passed on. In normal mode the
                        // modify-password flag is cleared and no bundle is sent.
                        if (inspectFlag) {
                            Bundle b = new Bundle();
                            b.putBoolean(KEY_INSPECT_FLAG, true);
                            activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), true, b);
                        } else {
                            LoginManager.getInstance().setModifyPwdFlag(false);
                            activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), true, null);
                        }
                    } else if (pageAction == 9) {
                        handleVerifyResult();
                    } else if (PassportAccountInfo.isEmpty(PassportManager.getCurrentUser().getLoginResponse().phone)) {
                        bindPhone(false);
                    } else {
                        activity.dismissLoadingBar();
                        gotoSetPassword();
                    }
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendFailure(getRpage(), new String[]{code});
                    handler.sendEmptyMessage(2);
                    showErrorAndReset(msg, code);
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("", getRpage());
                    handler.sendEmptyMessage(2);
                    showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }
        };
        // Inspect mode checks the code locally through CodeVerifier. Otherwise the account service
        // checks area code, code and phone for this verify type.
        if (inspectFlag) {
            CodeVerifier.checkCode(authCode, callback);
        } else {
            AccountService.getInstance().checkPhoneVerify(areaCode, authCode, phoneNumber, getVerifyType(), callback);
        }
    }

    /**
     * Both outcomes of the flag reuse the same request. Success resets the retry count to 0 and
     * asks the next page to refresh: the trusted-device page when the flag is true, the protect
     * page when it is false. A String error is toasted with the boxes reset, and anything else is
     * treated as a network failure.
     */
    private void bindTrustDevice(final boolean isPlaceTrustDevice) {
        MdeviceRequests.setMdevice(authCode, areaCode, phoneNumber, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    LoginHelper.hideSoftKeyboard(activity);
                    MdeviceManager.getInstance().setRetryCount(0);
                    Bundle b = new Bundle();
                    b.putBoolean("isNeedRefreshData", true);
                    if (isPlaceTrustDevice) {
                        activity.navigateToPage(PhoneAccountActivity.PageType.TRUST_DEVICE.ordinal(), true, b);
                    } else {
                        activity.navigateToPage(PhoneAccountActivity.PageType.ACCOUNT_PROTECT.ordinal(), true, b);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    if (error != null && error instanceof String) {
                        showErrorAndReset((String) error, null);
                    } else {
                        PassportStatistics.sendClick("", getRpage());
                        showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                }
            }
        });
    }

    /**
     * The same request as bindTrustDevice. Here a cookie value of "1" chooses both the dialog text
     * and page_action_primary 11 instead of 14. The cookie is read again when the dialog is
     * dismissed, not carried over from the first check.
     */
    private void setPrimaryDevice() {
        MdeviceRequests.setMdevice(authCode, areaCode, phoneNumber, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    String title;
                    String content;
                    if ("1".equals(MdeviceManager.getInstance().getAuthCookie())) {
                        title = getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
                        content = getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
                    } else {
                        title = getString(R.string.psdk_account_primarydevice_setsuccuss);
                        content = getString(R.string.psdk_account_primarydevice_setsuccusstext);
                    }

                    AccountDialogs.showTitledDialog(activity, title, content, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Bundle b = new Bundle();
                            b.putString("areaCode", areaCode);
                            b.putString("phoneNumber", phoneNumber);
                            if ("1".equals(MdeviceManager.getInstance().getAuthCookie())) {
                                b.putInt("page_action_primary", 11);
                            } else {
                                b.putInt("page_action_primary", 14);
                            }
                            activity.navigateToPage(PhoneAccountActivity.PageType.PRIMARYDEVICE.ordinal(), true, b);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object error) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    if (error != null && error instanceof String) {
                        showErrorAndReset((String) error, null);
                    } else {
                        PassportStatistics.sendClick("", getRpage());
                        showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                }
            }
        });
    }

    private void gotoEditInfo() {
        // Hides the keyboard, opens the edit-info activity and then finishes this one.
        LoginHelper.hideSoftKeyboard(activity);
        startActivity(new Intent(activity, MultiEditInfoActivity.class));
        activity.finish();
    }

    /**
     * User-info state 2 shows the personal-info page, login status 0 returns to the logged-in
     * page, and anything else finishes the activity. handleVerifyResult and showPhoneChoiceDialog
     * repeat the same three-way choice inline.
     */
    private void finishByAccountState() {
        LoginHelper.hideSoftKeyboard(activity);
        if (LoginManager.getInstance().getUserInfoState() == 2) {
            activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
        } else if (LoginManager.getInstance().getLoginStatus() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }

    /**
     * The set-password page receives the typed code along with the phone, pageAction (under
     * page_action_setpwd) and the baseline flag.
     */
    private void gotoSetPassword() {
        LoginHelper.hideSoftKeyboard(activity);
        Bundle b = new Bundle();
        b.putString("areaCode", areaCode);
        b.putString("phoneNumber", phoneNumber);
        b.putString("authCode", authCode);
        b.putInt("page_action_setpwd", pageAction);
        b.putBoolean("isBaseLine", isBaseLine);
        activity.navigateToPage(PhoneAccountActivity.PageType.SETTING_PWD.ordinal(), true, b);
    }

    /**
     * Two requests run in sequence. verifySms exchanges the selected account's auth token and the
     * typed code for a token, and switchAccount uses that token to log in. A null failure result
     * is treated as a network error.
     */
    private void loginByAccount() {
        final MultiAccountRequest mar = new MultiAccountRequest();
        final String captchaAuthentication = LoginManager.getInstance().getSelectedAccount().authToken;
        mar.verifySms(captchaAuthentication, authCode, areaCode, phoneNumber, new ResponseCallback<String>() {
            @Override
            public void onFailed(Object eventResult) {
                if (eventResult != null) {
                    if (isAdded()) {
                        activity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        showErrorAndReset((String) eventResult, null);
                    }
                } else {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }

            @Override
            public void onSuccess(String eventResult) {
                // The retry count is reset as soon as the SMS step succeeds, before the switch
                // request runs.
                MdeviceManager.getInstance().setRetryCount(0);
                String regToken = eventResult;
                mar.switchAccount(regToken, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoadingBar();
                        MultiAccountResult.AccountEntry entry = LoginManager.getInstance().getSelectedAccount();
                        // A missing selected account gives an empty name in the toast, not an
                        // exception.
                        String accountName = entry != null ? entry.name : "";
                        String info = String.format(getString(R.string.psdk_use_account_login), accountName);
                        PassportManager.getToastHelper().showToast(activity, info);
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        activity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        showVerifyResult(msg, code);
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoadingBar();
                        PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }
        });
    }

    /**
     * True for actions 2, 3, 4 and 5. These get the up-SMS dialog instead of a plain toast.
     */
    private boolean isTipsType() {
        return pageAction == 4 || pageAction == 5 ||
                pageAction == 3 || pageAction == 2;
    }

    /**
     * Marks the underlines enabled and selected, then waits for the OK click before clearing. On
     * that click the boxes are emptied, focus returns to the first box and the holder's clear
     * runnable is posted after 650 ms. A null code skips the error statistic.
     */
    public void showVerifyResult(String content, final String code) {
        viewHolder.pendingDigits = null;
        for (View lineView : viewHolder.lineViews) {
            lineView.setEnabled(true);
            lineView.setSelected(true);
        }

        AccountDialogs.showSingleButtonDialog(activity, content, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null) {
                    PassportStatistics.sendErrorCode(getRpage(), code, "1/1");
                }
                viewHolder.currentIndex = 0;
                viewHolder.getCurrentBlock().requestFocus();
                for (TextView edit : viewHolder.blockEdits) {
                    edit.setText(null);
                }
                viewHolder.clearScheduled = true;
                viewHolder.clearHandler.postDelayed(viewHolder.clearRunnable, 650);
            }
        });
    }

    /**
     * Does the same reset as showVerifyResult, but at once, with a toast instead of a dialog. The
     * clear runnable again runs after 650 ms.
     */
    public void showErrorAndReset(String errorText, String errorCode) {
        viewHolder.pendingDigits = null;
        for (View lineView : viewHolder.lineViews) {
            lineView.setEnabled(true);
            lineView.setSelected(true);
        }
        PassportManager.getToastHelper().showToast(activity, errorText);
        if (errorCode != null) {
            PassportStatistics.sendErrorCode(getRpage(), errorCode, "1/1");
        }
        viewHolder.currentIndex = 0;
        viewHolder.getCurrentBlock().requestFocus();
        for (TextView edit : viewHolder.blockEdits) {
            edit.setText(null);
        }
        viewHolder.clearScheduled = true;
        viewHolder.clearHandler.postDelayed(viewHolder.clearRunnable, 650);
    }

    /**
     * submitVerifyCode passes false and handleVerifyResult passes true. Success toasts and leaves
     * through finishByAccountState. Failure hides the keyboard and shows either a plain dialog or
     * the result dialog, depending on the code.
     */
    private void bindPhone(boolean isFirstRegPhone) {
        AccountService.getInstance().bindPhoneNumber(isFirstRegPhone, areaCode, phoneNumber, authCode, "", new ActionCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_phone_my_account_bind_success);
                    finishByAccountState();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendFailure(getRpage(), new String[]{code});
                    LoginHelper.hideSoftKeyboard(activity);
                    handler.sendEmptyMessage(2);
                    if ("".equals(code)) {
                        AccountDialogs.showDismissDialog(activity, msg, null);
                    } else {
                        showVerifyResult(msg, code);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    LoginHelper.hideSoftKeyboard(activity);
                    handler.sendEmptyMessage(2);
                    PassportStatistics.sendClick("", getRpage());
                    showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }
        });
    }

    /**
     * Used after the change-phone captcha. Success, failure and network error all return to the
     * logged-in page with a toast. Only the toast text differs.
     */
    private void bindPhoneByToken(String token) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        AccountService.getInstance().updateAccountField(areaCode, phoneNumber, token, new ActionCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    activity.showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_account_changephone_setsuccuss);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendFailure(getRpage(), new String[]{code});
                    activity.showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
                    PassportManager.getToastHelper().showToast(activity, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("", getRpage());
                    activity.showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Branches on the phone and account states from the last verify. (0,1) binds, or goes to set
     * the password when logged out and pwdState is 1. (0,0) logs in by phone. (1,0) offers the
     * choice dialog. (1,1) logs in and then either confirms the bind or asks for a password. Other
     * combinations take no branch.
     */
    private void handleVerifyResult() {
        VerifyPhoneResult result = LoginManager.getInstance().getVerifyPhoneResult();
        if (result.phoneState == 0 && result.accountState == 1) {
            if (PassportManager.isLogin()) {
                bindPhone(true);
            } else {
                if (result.pwdState == 1) {
                    activity.dismissLoadingBar();
                    gotoSetPassword();
                } else {
                    bindPhone(true);
                }
            }
        } else if (result.phoneState == 0 && result.accountState == 0) {
            AccountService.getInstance().loginByPhone(areaCode, phoneNumber, authCode, new SmsVerifyCallback() {
                @Override
                public void onSuccess() {
                    if (isAdded()) {
                        LoginHelper.hideSoftKeyboard(activity);
                        activity.dismissLoadingBar();
                        LoginManager.getInstance().setVerifyFlag(false);
                        // The exit dialog's dismissal applies the same three-way choice as
                        // finishByAccountState.
                        AccountDialogs.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (LoginManager.getInstance().getUserInfoState() == 2) {
                                            activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
                                        } else if (LoginManager.getInstance().getLoginStatus() == 0) {
                                            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                });
                    }
                }
            });
        } else if (result.phoneState == 1 && result.accountState == 0) {
            showPhoneChoiceDialog();
        } else if (result.phoneState == 1 && result.accountState == 1) {
            // Read before the request is sent, so the branch below uses the login state from
            // before this call.
            final boolean isBindPhone = PassportManager.isLogin();
            AccountService.getInstance().loginByQrCode(areaCode, phoneNumber, authCode, new SmsVerifyCallback() {
                @Override
                public void onSuccess() {
                    if (isAdded()) {
                        LoginHelper.hideSoftKeyboard(activity);
                        activity.dismissLoadingBar();
                        if (isBindPhone) {
                            PassportManager.getToastHelper().showToast(activity, R.string.psdk_phone_my_account_bind_success);
                            activity.finish();
                        } else {
                            Bundle b = new Bundle();
                            b.putString("areaCode", areaCode);
                            b.putString("phoneNumber", phoneNumber);
                            b.putString("authCode", authCode);
                            activity.navigateToPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_SETPWD.ordinal(), true, b);
                        }
                    }
                }
            });
        }
    }

    /**
     * Account name and phone come from the stored verify result. The three choices call
     * loginByQrCode, loginByCode and loginByThirdParty. The third asks for confirmation and then
     * shows the exit dialog. The cancel choice finishes the activity.
     */
    private void showPhoneChoiceDialog() {
        activity.dismissLoadingBar();
        final String account = LoginManager.getInstance().getVerifyPhoneResult().accountName;
        final String phone = LoginManager.getInstance().getVerifyPhoneResult().phone;
        AccountDialogs.showVerificationDialog(activity,
                String.format(getString(R.string.psdk_verification_phone_choice_text), phone),
                String.format(getString(R.string.psdk_verification_phone_choice_btn1), account, phone),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
                        AccountService.getInstance().loginByQrCode(areaCode, phoneNumber, authCode, new SmsVerifyCallback() {
                            @Override
                            public void onSuccess() {
                                if (isAdded()) {
                                    activity.dismissLoadingBar();
                                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_login_success);
                                    activity.finish();
                                }
                            }
                        });
                    }
                },

                String.format(getString(R.string.psdk_verification_phone_choice_btn2), phone),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
                        AccountService.getInstance().loginByCode(areaCode, phoneNumber, authCode, new SmsVerifyCallback() {
                            @Override
                            public void onSuccess() {
                                if (isAdded()) {
                                    activity.dismissLoadingBar();
                                    PassportManager.getToastHelper().showToast(activity, R.string.psdk_login_success);
                                    activity.finish();
                                }
                            }
                        });
                    }
                },

                getString(R.string.psdk_verification_phone_choice_btn3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
                        AccountService.getInstance().loginByThirdParty(areaCode, phoneNumber, authCode, new SmsVerifyCallback() {
                            @Override
                            public void onSuccess() {
                                if (isAdded()) {
                                    LoginHelper.hideSoftKeyboard(activity);
                                    activity.dismissLoadingBar();
                                    // Cancel has no listener, so it only closes the dialog. OK
                                    // clears the verify flag and shows the exit dialog.
                                    AccountDialogs.createTwoButtonDialog(activity,
                                            String.format(getString(R.string.psdk_verification_phone_choice_confirm), account),
                                            getString(R.string.psdk_btn_cancel),
                                            null,
                                            getString(R.string.psdk_btn_OK),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    LoginManager.getInstance().setVerifyFlag(false);
                                                    AccountDialogs.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1),
                                                            new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    if (LoginManager.getInstance().getUserInfoState() == 2) {
                                                                        activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
                                                                    } else if (LoginManager.getInstance().getLoginStatus() == 0) {
                                                                        activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
                                                                    } else {
                                                                        activity.finish();
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                }
                            }
                        });
                    }
                },

                isSpecialLoginCode(),
                getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                });
    }

    /**
     * True only when the stored login code is "208" or "218". The result is passed as a flag to
     * the choice dialog.
     */
    private boolean isSpecialLoginCode() {
        String code = LoginManager.getInstance().getLoginCode();
        return "208".equals(code) || "218".equals(code);
    }

    /**
     * On a result, the returned value becomes the user name for verifyPhoneLogin, with the loading
     * bar still up. On failure, a message that passes the prefix check is shown from just after
     * its first '#'. Other failures toast and reset.
     */
    private void checkPhoneRegistered() {
        PassportManager.checkPhoneAccount(getVerifyType(), this.areaCode, this.phoneNumber, this.authCode,
                new CheckPhoneCallback() {
                    @Override
                    public void onResult(String vCode, boolean hasUname) {
                        if (pageAction == 1 && !hasUname) {
                            PassportStatistics.sendShow("ar_alreadyreg");
                        }
                        verifyPhoneLogin(vCode, hasUname);
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            handler.sendEmptyMessage(2);
                            if (!TextUtils.isEmpty(msg) && msg.startsWith("")) {
                                // With no '#', indexOf gives -1, so substring(0) shows the whole
                                // message. A message of "x#y" shows "y".
                                int splitChar = msg.indexOf("#");
                                AccountDialogs.showDismissDialog(activity, msg.substring(splitChar + 1), null);
                            }
                            else {
                            	showErrorAndReset(msg, null);
                            }
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (isAdded()) {
                            activity.dismissLoadingBar();
                            handler.sendEmptyMessage(2);
                            PassportStatistics.sendClick("", getRpage());
                            showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);
                        }
                    }
                }
        );
    }

    @Override
    protected void exitLogin() {
        activity.finish();
    }

    private int getVerifyType() {
        // Converts pageAction to the verify type used by send and check requests. The device
        // requests use the same mapping, as a string.
        return LoginTypeMapper.mapLoginTypeToCode(pageAction);
    }

    @Override
    protected String getPageTag() {
        return "PhoneVerifyCodeUI";
    }

    /**
     * Gives the page name for statistics from pageAction. pageAction 9 depends on two verify flags
     * in the login manager, and any unlisted action, such as 2, 6 or 7, gets
     * "bn_input_verification". For example, pageAction 8 yields "al_findpwd_input_verification".
     */
    protected String getRpage() {
        return pageAction == 5 ? "resl_input_verification" :
                pageAction == 4 ? "sl_input_verification" :
                        pageAction == 1 ? "input_verification" :
                                pageAction == 3 ? "" :
                                        pageAction == 9 ? (LoginManager.getInstance().isOlVerify() ? "ol_verification_sms" : LoginManager.getInstance().isAlVerify() ? "al_verification_sms" : "input_verification_phone") :
                                                pageAction == 8 ? "al_findpwd_input_verification" : "bn_input_verification";
    }


    /**
     * Shared failure and network handling for the verify-result logins. Subclasses supply only
     * onSuccess, and both error paths hide the keyboard and show the result dialog.
     */
    abstract class SmsVerifyCallback implements ActionCallback {
        @Override
        public void onFailed(String code, String msg) {
            if (isAdded()) {
                activity.dismissLoadingBar();
                LoginHelper.hideSoftKeyboard(activity);
                PassportStatistics.sendFailure(getRpage(), new String[]{code});
                handler.sendEmptyMessage(2);
                showVerifyResult(msg, code);
            }
        }

        @Override
        public void onNetworkError() {
            if (isAdded()) {
                activity.dismissLoadingBar();
                LoginHelper.hideSoftKeyboard(activity);
                handler.sendEmptyMessage(2);
                PassportStatistics.sendClick("", getRpage());
                showVerifyResult(getString(R.string.psdk_tips_network_fail_and_try), null);

            }
        }
    }

    /**
     * Takes the chosen device offline using the phone, the code, "1" and the verify type. On
     * success it resets the retry count and removes the device from the cached online list. The
     * refresh flag is false when a cache existed, so a cached list of three devices shows two
     * without reloading.
     */
    private void offlineDevice() {
        MdeviceRequests.kickDevice(new ActionCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                LoginHelper.hideSoftKeyboard(activity);
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_offline_device_success);
                MdeviceManager.getInstance().setRetryCount(0);
                Bundle b = new Bundle();
                OnlineDeviceInfo info = MdeviceManager.getInstance().getOnlineDeviceInfo();
                if (info != null) {
                    info.deviceList.remove(MdeviceManager.getInstance().getDevice());
                    b.putBoolean("isNeedRefreshData", false);
                } else {
                    b.putBoolean("isNeedRefreshData", true);
                }
                activity.navigateToPage(PhoneAccountActivity.PageType.ACCOUNT_PROTECT.ordinal(), true, b);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    showErrorAndReset(msg, code);
                }
            }

            @Override
            public void onNetworkError() {
                // Unlike onFailed, this path neither checks isAdded() nor sends message 2.
                activity.dismissLoadingBar();
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceManager.getInstance().getDevice(), phoneNumber, authCode, "1", String.valueOf(LoginTypeMapper.mapLoginTypeToCode(pageAction)));
    }

    /**
     * Does the same as offlineDevice, but on the trusted-device list. After success it opens the
     * trusted-device page, refreshing only when no cached list existed.
     */
    private void deleteDevice() {
        MdeviceRequests.delTrustDevice(new ActionCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                LoginHelper.hideSoftKeyboard(activity);
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_delete_device_success);
                MdeviceManager.getInstance().setRetryCount(0);
                Bundle b = new Bundle();
                OnlineDeviceInfo info = MdeviceManager.getInstance().getTrustDeviceInfo();
                if (info != null) {
                    info.deviceList.remove(MdeviceManager.getInstance().getDevice());
                    b.putBoolean("isNeedRefreshData", false);
                } else {
                    b.putBoolean("isNeedRefreshData", true);
                }
                activity.navigateToPage(PhoneAccountActivity.PageType.TRUST_DEVICE.ordinal(), true, b);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (isAdded()) {
                    activity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    showErrorAndReset(msg, code);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingBar();
                PassportManager.getToastHelper().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceManager.getInstance().getDevice(), phoneNumber, authCode, "1", String.valueOf(LoginTypeMapper.mapLoginTypeToCode(pageAction)));
    }
}
