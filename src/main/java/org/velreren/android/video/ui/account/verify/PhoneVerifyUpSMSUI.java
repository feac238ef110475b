/*
 * Runs upstream SMS verification for a phone number. The page fetches a service number, message
 * text and token, and lets the user send that text from the device's SMS app. It then polls the
 * server every 5000 ms until the message is seen or the tick limit runs out. A found auth code is
 * posted through a Handler to the UI thread, where pageAction picks one of three submit paths.
 * Shared callbacks close the dialogs, record statistics, then finish, navigate, or offer a retry
 * that refetches the service info. The polling flag, tickCount and authCode are shared by the
 * timer thread, network callbacks and UI; setupTimer must run before polling starts.
 */
package org.velreren.android.video.ui.account.verify;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.TokenCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.bean.CaptchaInitResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.internal.ParamSigner;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.CountdownDialog;
import org.velreren.android.video.ui.account.dialog.LoadingDialog;
import org.velreren.android.video.ui.account.dialog.ProblemsDialog;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.login2.LoginTypeMapper;
import org.velreren.android.video.ui.account.login2.MaskUtils;

/**
 * The page is its own click listener: the error layout, both buttons and the end tip share one
 * onClick that dispatches on view id.
 */
public class PhoneVerifyUpSMSUI extends AccountBaseUIPage implements View.OnClickListener {
    private RelativeLayout mainLayout;
    private RelativeLayout errorLayout;
    private TextView phoneNumberText;
    private TextView phoneNumberText2;
    private TextView phoneNumberText3;

    private TextView sendButton;
    private TextView checkButton;

    private TextView endTip;

    private String areaCode;
    private String phoneNumber;
    /**
     * When true, both the service-info fetch and the status poll use the inspect endpoints, and
     * maxTickCount drops to 5. A successful poll then opens the password-modify page instead of
     * submitting an auth code.
     */
    private boolean inspectFlag;
    /**
     * Token returned with the service info. The non-inspect status poll sends it back, and an
     * empty value counts as a failed fetch.
     */
    private String upToken;

    private ProblemsDialog problemDialog;

    private Timer timer;
    private TimerTask pollTask;
    /**
     * Ticks allowed before timing out. With a 5000 ms period, 6 ticks poll at 0, 5, 10, 15, 20 and
     * 25 s, and the seventh tick at 30 s reports failure, matching the 30-second countdown.
     * Inspect mode's 5 times out at 25 s.
     */
    private int maxTickCount = 6;
    /**
     * Reset in startPolling and incremented on the Timer thread by each run of the poll task.
     */
    private int tickCount = 0;

    /**
     * Chooses the pingback name, the verify type sent to the server, the success click statistic
     * and the submit path in verifyAfterSms (9, 3 or any other value).
     */
    private int pageAction;
    private SmsHandler messageHandler;
    /**
     * Set after the SMS app is launched, so that the next onResume starts polling once and clears
     * it.
     */
    private boolean awaitingSmsReturn = false;
    /**
     * True while a poll task is scheduled. startPolling checks it to ignore repeat starts, and the
     * poll callbacks check it so only the first outcome, success or timeout, is acted on.
     */
    private boolean polling = false;
    /**
     * Filled by the non-inspect poll before its success message is posted, so the submit path run
     * from the handler can read it. It is then sent with each verify or login call.
     */
    private String authCode;

    LoadingDialog loadingDialog;

    private CountdownDialog countdownDialog;

    /**
     * Number and message body the user must send, taken from the service-info response.
     * showServiceInfo displays them and the send button puts them into the SMS intent.
     */
    String serviceNum;
    String serviceContent;

    /**
     * Token from checkUpSmsAuthCode, passed on to loginByUpSmsToken in the default submit path.
     */
    private String sendToken;

    /**
     * Shared outcome handler for the final login or verify calls. submitVerifyCode forwards to it,
     * checkVerifyResult logs in with it, and requestVerifyCode passes it directly.
     */
    ActionCallback verifyCallback = new ActionCallback() {
        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            // P00183 shows its message as is. It skips error statistics and handleVerifyError, so
            // this branch dismisses the countdown and loading dialogs itself.
            if ("P00183".equals(code)) {
                if (null != countdownDialog) {
                    countdownDialog.dismiss();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                AccountDialogs.showDismissDialog(activity, msg, null);
            } else {
                PassportStatistics.sendErrorCodes(getPingbackName(), new String[]{code});
                handleVerifyError(code);
            }
        }

        @Override
        public void onSuccess() {
            // The click statistic is sent before the isAdded check, so it is recorded even if the
            // page has been detached. pageAction values without a case send none.
            if (pageAction == 10) {
                PassportStatistics.sendClick("al_hriskupsms_lgnok");
            } else if (pageAction == 4) {
                PassportStatistics.sendClick("mbaupsmslgnok");
            } else if (pageAction == 3) {
                PassportStatistics.sendClick("psprt_xsbupsmsok");
            }
            if (!isAdded()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Success closes the whole activity, not only this page.
            activity.finish();
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Clearing the selected state makes both buttons usable again, since onClick ignores
            // taps on a selected button.
            sendButton.setSelected(false);
            checkButton.setSelected(false);
            PassportStatistics.sendBlockClick("psprt_timeout", getPingbackName());
            showErrorLayout();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_sms_send_message;
    }

    @Override
    protected String bindActivity() {
        return "PhoneVerifyUpSMSUI";
    }

    @Override
    protected String getPingbackName() {
        // Each pageAction maps to its own statistics name. For 9 the name also depends on the
        // verify scene in LoginManager, and any unlisted value falls back to "upsms".
        if (pageAction == 10) {
            return "al_hriskupsms";
        } else if (pageAction == 4) {
            return "sl_upsms";
        } else if (pageAction == 9) {
            return LoginManager.getInstance().isOlVerifyScene() ? "ol_verification_upsms" : LoginManager.getInstance().isAlVerifyScene()
                    ? "al_verification_upsms" : "verification_upsms";
        } else if (pageAction == 3) {
            return "psprt_xsbupsms";
        } else {
            return "upsms";
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = (RelativeLayout) view.findViewById(R.id.sms_main_layout);
        errorLayout = (RelativeLayout) view.findViewById(R.id.sms_error_layout);

        phoneNumberText = (TextView) view.findViewById(R.id.sms_bind_phone_number);
        phoneNumberText2 = (TextView) view.findViewById(R.id.sms_bind_phone_number2);
        phoneNumberText3 = (TextView) view.findViewById(R.id.sms_bind_phone_number3);

        sendButton = (TextView) view.findViewById(R.id.sms_bind_phone_send);
        checkButton = (TextView) view.findViewById(R.id.sms_bind_phone_check);

        endTip = (TextView) view.findViewById(R.id.sms_end_tip);

        errorLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        endTip.setOnClickListener(this);

        // A new page reads its arguments from the activity data. A recreated page restores the
        // four values saved by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            loadArguments();
        } else {
            areaCode = savedInstanceState.getString("mAreaCode", "");
            phoneNumber = savedInstanceState.getString("mPhoneNumber", "");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = savedInstanceState.getInt("page_action_upsms");
        }

        // requestServiceInfo starts the fetch, and setupTimer then creates the handler, timer and
        // dialogs that the click and poll paths rely on.
        requestServiceInfo();
        setupTimer();
        onPageShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onViewCreated reads back when the page is recreated.
        super.onSaveInstanceState(outState);
        outState.putString("mAreaCode", areaCode);
        outState.putString("mPhoneNumber", phoneNumber);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_upsms", pageAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from the SMS app. Clearing the flag first keeps later
        // resumes from restarting the poll.
        if (awaitingSmsReturn) {
            awaitingSmsReturn = false;
            startPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer also drops any scheduled poll task, so no tick fires after the page
        // is destroyed. The dialogs are dismissed only if showing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (null != countdownDialog && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only a Bundle is read. Any other data object leaves the fields at their Java defaults: null
     * strings, false and 0.
     */
    private void loadArguments() {
        Object data = activity.getData();
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            areaCode = bundle.getString("mAreaCode", "");
            phoneNumber = bundle.getString("mPhoneNumber", "");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
            pageAction = bundle.getInt("page_action_upsms");
        }
    }

    /**
     * Fetches the service number, message text and token for the current phone. It runs at
     * creation, on a tap of the error layout and from the retry dialog's OK button.
     */
    private void requestServiceInfo() {
        Bundle bundle = (Bundle) activity.getData();
        // When the activity data is a Bundle, its values under these keys replace those loaded
        // from the arguments or saved state. A missing key gives null, 0 or false.
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_upsms");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
        }

        // If either part of the phone is empty, no request is made and only the error layout is
        // shown.
        if (PassportUtils.isEmpty(areaCode)
            || PassportUtils.isEmpty(phoneNumber)) {
            showErrorLayout();
        } else {
            activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            if (inspectFlag) {
                // Inspect mode allows one tick fewer, so its poll times out at 25 s instead of 30
                // s.
                maxTickCount = 5;
                PassportApi.requestInspectUpSmsInfo(new ResponseCallback<CaptchaInitResult>() {
                    @Override
                    public void onFailure(Object data) {
                        if (activity == null || isDetached()) {
                            return;
                        }
                        showErrorLayout();
                        activity.dismissLoadingBar();
                    }

                    @Override
                    public void onSuccess(CaptchaInitResult data) {
                        if (activity == null || isDetached()) {
                            return;
                        }
                        serviceNum = data.serviceNum;
                        serviceContent = data.content;
                        upToken = data.upToken;
                        // All three values are needed to build the SMS and to poll. If any is
                        // empty, the error layout replaces the main layout.
                        if (PassportUtils.isEmpty(serviceNum)
                                || PassportUtils.isEmpty(serviceContent)
                                || PassportUtils.isEmpty(upToken)) {
                            showErrorLayout();
                            activity.dismissLoadingBar();
                        } else {
                            showServiceInfo();
                            activity.dismissLoadingBar();
                        }
                    }
                });
            } else {
                // The verify type is derived from pageAction, so the server prepares the message
                // for this flow.
                PassportApi.requestUpSmsInfo(getVerifyType(), phoneNumber, areaCode, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(Object data) {
                        if (activity == null || isDetached()) {
                            return;
                        }
                        showErrorLayout();
                        activity.dismissLoadingBar();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (activity == null || isDetached()) {
                            return;
                        }
                        // A response whose code is not A00000 shows the error layout and hides
                        // the loading bar.
                        if (jsonObject != null && "A00000".equals(jsonObject.optString("code"))) {
                            // If "data" is missing or not an object, the exception is caught and
                            // data stays null. The fields are then not reassigned and keep their
                            // earlier values, and the emptiness check below decides which layout
                            // to show.
                            JSONObject data = null;
                            try {
                                data = jsonObject.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                serviceNum = data.optString("serviceNum");
                                serviceContent = data.optString("content");
                                upToken = data.optString("upToken");
                            }
                            if (PassportUtils.isEmpty(serviceNum)
                                    || PassportUtils.isEmpty(serviceContent)
                                    || PassportUtils.isEmpty(upToken)) {
                                showErrorLayout();
                                activity.dismissLoadingBar();
                                return;
                            }
                            showServiceInfo();
                        } else {
                            showErrorLayout();
                        }
                        activity.dismissLoadingBar();
                    }
                });
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the calling thread, here the UI thread.
     * Messages sent from the Timer thread are therefore handled on the UI thread.
     */
    private void setupTimer() {
        messageHandler = new SmsHandler(this);
        timer = new Timer();
        createDialogs();
    }

    private void createDialogs() {
        // Built once per page and reused for every submit path, which shows it before a request
        // and dismisses it on each outcome.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        loadingDialog.setUseLoadingAnim(true);
        loadingDialog.setMessage(getString(R.string.psdk_sms_checking_message));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, back included. Together with setCancelable(false),
        // this means only code can close the dialog while a request runs.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        loadingDialog.setTips(getString(R.string.psdk_sms_checking_message));

        countdownDialog = new CountdownDialog(activity);
        // 30 seconds equals the default 6 ticks of 5 s each, before the timeout tick fires.
        countdownDialog.setTotalSeconds(30);
        countdownDialog.setTips(getString(R.string.psdk_sms_checking_message_countdown));
    }

    private String formatPhone() {
        return MaskUtils.maskPhone(areaCode, phoneNumber);
    }

    /**
     * Switches to the main layout and fills its three lines with the masked phone, the message
     * text and the service number. Each resource string is formatted and rendered as HTML.
     */
    final void showServiceInfo() {
        mainLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        String phone = formatPhone();
        String text = String.format(getString(R.string.psdk_sms_bind_phone_number), phone);
        String text2 = String.format(getString(R.string.psdk_sms_bind_phone_number2), serviceContent);
        String text3 = String.format(getString(R.string.psdk_sms_bind_phone_number3), serviceNum);
        phoneNumberText.setText(Html.fromHtml(text));
        phoneNumberText2.setText(Html.fromHtml(text2));
        phoneNumberText3.setText(Html.fromHtml(text3));
    }

    final void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the error layout hides it and refetches the service info.
        if (id == R.id.sms_error_layout) {
            errorLayout.setVisibility(View.GONE);
            requestServiceInfo();
        } else if (id == R.id.sms_bind_phone_send) {
            // A selected button counts as used, so further taps do nothing until a failure or
            // network-error path clears it.
            if (!sendButton.isSelected()) {
                sendButton.setSelected(true);
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + serviceNum));
                intent.putExtra("sms_body", serviceContent);
                // Only an intent some app can handle is started and arms awaitingSmsReturn.
                // Otherwise the button stays selected and polling is not started from here, though
                // the check button can still start it.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    awaitingSmsReturn = true;
                }

                PassportStatistics.sendBlockClick("send_immediat", getPingbackName());
            }
        } else if (id == R.id.sms_bind_phone_check) {
            // The check button asks for confirmation first. Only its OK button starts polling, and
            // Cancel just records a statistic.
            if (!checkButton.isSelected()) {
                String tips = getString(R.string.psdk_sms_confirm_tips);
                AccountDialogs.showTwoButtonDialog(activity, tips, getString(R.string.psdk_btn_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PassportStatistics.sendBlockClick("sxdx_fbjts_qx", "sxdx_fbjts");
                            }
                        }, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Selecting the check button before polling keeps another tap from
                                // opening a second confirmation dialog.
                                checkButton.setSelected(true);
                                startPolling();
                                PassportStatistics.sendBlockClick("sxdx_fbjts_qr", "sxdx_fbjts");
                            }
                        });

                // Recorded on the tap itself, whether or not the user then confirms.
                PassportStatistics.sendBlockClick("send_already", getPingbackName());
            }
        } else if (id == R.id.sms_end_tip) {
            showProblemDialog();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the page in memory, and a
     * message that arrives after the page is collected is dropped. what -1 means the poll found an
     * auth code, and every other value is treated as failure.
     */
    private static class SmsHandler extends Handler {
        private WeakReference<PhoneVerifyUpSMSUI> activityRef;

        public SmsHandler(PhoneVerifyUpSMSUI baseSMSCheckActivity) {
            activityRef = new WeakReference<>(baseSMSCheckActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneVerifyUpSMSUI activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // A null code leads to the generic failure dialog, with no error-code
                    // statistic.
                    activity.handleVerifyError(null);
                    break;
                }
                case -1: {
                    activity.verifyAfterSms();
                    break;
                }
                default: {
                    activity.handleVerifyError(null);
                    break;
                }
            }
        }
    }

    /**
     * A new TimerTask is built each time because a cancelled TimerTask cannot be scheduled again.
     * The first tick runs at once, then every 5000 ms, and the countdown dialog is shown for the
     * whole poll.
     */
    private void startPolling() {
        if (!polling) {
            countdownDialog.show();
            tickCount = 0;
            createPollTask();
            polling = true;
            timer.schedule(pollTask, 0, 5000);
        }
    }

    /**
     * Called on the UI thread through SmsHandler once polling has stored authCode. The countdown
     * is closed before the chosen path shows the loading dialog.
     */
    public void verifyAfterSms() {
        if (null != countdownDialog) {
            countdownDialog.dismiss();
        }
        if (pageAction == 9) {
            submitVerifyCodeForAccount();
        } else if (pageAction == 3) {
            submitVerifyCode();
        } else {
            submitDefaultVerify();
        }
    }

    /**
     * Path for pageAction 3. Every outcome is forwarded to verifyCallback, so success finishes the
     * activity and failures go through its error handling.
     */
    private void submitVerifyCode() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        AccountService.getInstance().verifyXsbPhone(areaCode, phoneNumber, authCode, new ActionCallback() {
            @Override
            public void onFailure(String code, String msg) {
                verifyCallback.onFailure(code, msg);
            }

            @Override
            public void onSuccess() {
                verifyCallback.onSuccess();
            }

            @Override
            public void onNetworkError() {
                verifyCallback.onNetworkError();
            }
        });
    }

    /**
     * Path for pageAction 9. On success, checkVerifyResult decides the next step; failures and
     * network errors use the shared handling in VerifyCallbackBase.
     */
    private void submitVerifyCodeForAccount() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        AccountService.getInstance().verifyPhoneForAccount(areaCode, authCode, phoneNumber, getVerifyType(), new VerifyCallbackBase() {
            @Override
            public void onSuccess() {
                checkVerifyResult();
            }
        });
    }

    /**
     * Final failure handler. It closes both dialogs, then shows either the server's own message or
     * a generic dialog that restarts the flow.
     */
    public void handleVerifyError(final String code) {
        if (null != countdownDialog) {
            countdownDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (!TextUtils.isEmpty(code) && (code.startsWith("P00182") || code.startsWith("P00180"))) {
            // The shown text is everything after the first '#', so "P00182#text" shows "text".
            // Without a '#', indexOf returns -1 and substring(0) shows the whole code.
            int index = code.indexOf("#");
            String msg = code.substring(index + 1);
            AccountDialogs.showDismissDialog(activity, msg, null);
        } else {
            // For any other or null code, OK resets both buttons and refetches the service info,
            // so the user starts again with a new token and message.
            AccountDialogs.showSingleButtonDialog(activity, getString(R.string.psdk_sms_check_fail_tips),
                    getString(R.string.psdk_btn_OK),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendButton.setSelected(false);
                            checkButton.setSelected(false);

                            if (code != null) {
                                PassportStatistics.sendCodeClick(getPingbackName(), code, "1/1");
                            }

                            requestServiceInfo();
                        }
                    });
        }
    }

    /**
     * LoginTypeMapper turns pageAction into the numeric type used by the info, status and
     * auth-code requests.
     */
    private int getVerifyType() {
        return LoginTypeMapper.mapLoginTypeToCode(pageAction);
    }

    /**
     * run() executes on the Timer thread. Each tick increments tickCount and polls while tickCount
     * is at most maxTickCount; the first tick past the limit posts what=1 and cancels itself. The
     * polling check stops a timeout from firing after a success has already cleared the flag.
     */
    public void createPollTask() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                if (tickCount > maxTickCount) {
                    if (polling) {
                        Message msg = new Message();
                        msg.what = 1;

                        messageHandler.sendMessage(msg);
                        cancel();
                        polling = false;
                        PassportLog.log("PhoneVerifyUpSMSUI", "check message finish");
                    }
                } else {
                    PassportLog.log("PhoneVerifyUpSMSUI", "check message");
                    pollVerifyStatus();
                }
            }
        };
    }

    /**
     * Sends one status request per tick. Failures are only logged or ignored, so the next tick
     * retries until a success or the timeout.
     */
    private void pollVerifyStatus() {
        if (inspectFlag) {
            // The phone number is passed through ParamSigner.encode before it is sent, as in the
            // non-inspect branch.
            PassportApi.checkInspectUpSms(ParamSigner.encode(phoneNumber), new ActionCallback() {
                @Override
                public void onSuccess() {
                    // Only the first success while polling acts. A later reply from an overlapping
                    // request returns early because the flag is already false.
                    if (!polling) {
                        return;
                    }
                    polling = false;
                    if (pollTask != null) {
                        pollTask.cancel();
                        pollTask = null;
                    }
                    if (null != countdownDialog) {
                        countdownDialog.dismiss();
                    }
                    // Inspect mode skips the auth-code submit and moves to the password-modify
                    // page, telling it that this is the inspect flow.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_INSPECT_FLAG", true);
                    activity.navigateToPage(PhoneAccountActivity.PageType.MODIFY_PWD_APPLY.ordinal(), true, bundle);
                }

                @Override
                public void onFailure(String code, String msg) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        } else {
            // Sends the verify type as a string, the encoded phone, the area code, the literal "1"
            // and upToken from the service-info fetch.
            PassportApi.checkUpSmsStatus("" + getVerifyType(), ParamSigner.encode(phoneNumber), areaCode, "1",
                    upToken, new ResponseCallback<String>() {

                        @Override
                        public void onFailure(Object data) {
                            PassportLog.log("PhoneVerifyUpSMSUI", "check message fail");
                        }

                        @Override
                        public void onSuccess(String authCode) {
                            // The string delivered on success is the auth code. It is used only
                            // while polling, so a reply arriving after a timeout is ignored.
                            if (polling) {
                                PhoneVerifyUpSMSUI.this.authCode = authCode;
                                // The message carries no payload. authCode is stored in the field
                                // first so that verifyAfterSms, run from the handler, reads it.
                                Message msg = new Message();
                                msg.what = -1;
                                messageHandler.sendMessage(msg);
                                pollTask.cancel();
                                pollTask = null;
                                polling = false;
                                PassportLog.log("PhoneVerifyUpSMSUI", "check message success");
                            }
                        }
                    });
        }
    }

    /**
     * Path for every pageAction other than 9 and 3. It exchanges the auth code for a token, then
     * logs in with that token.
     */
    private void submitDefaultVerify() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        checkSmsVerification();
    }

    /**
     * Branches on the accountStatus and bindStatus read from LoginManager after
     * verifyPhoneForAccount succeeds. Only the four 0/1 combinations have a branch.
     */
    final void checkVerifyResult() {
        VerifyPhoneResult result = LoginManager.getInstance().getVerifyPhoneResult();
        if (result.accountStatus == 0 && result.bindStatus == 1) {
            // When skipping is allowed, login happens even if passwordStatus is 1. Otherwise
            // passwordStatus 1 sends the user to set a password, and any other value logs in
            // directly.
            if (PassportManager.getAccountConfig().isSkipAllowed()) {
                AccountService.getInstance().loginWithAuthCode(true, areaCode, phoneNumber, authCode,
                        "", verifyCallback);
            } else if (result.passwordStatus == 1) {
                // The loading dialog is closed here because no request follows before the page
                // changes.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                goToSetPassword();
            } else {
                AccountService.getInstance().loginWithAuthCode(true, areaCode, phoneNumber, authCode,
                        "", verifyCallback);
            }
        } else if (result.accountStatus == 0 && result.bindStatus == 0) {
            // Account status 0 with bind status 0 verifies the phone as new. On success, the
            // need-verify flag is cleared and an exit dialog is shown.
            AccountService.getInstance().verifyNewPhone(areaCode, phoneNumber, authCode, new VerifyCallbackBase() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LoginManager.getInstance().setNeedVerifyPhone(false);
                    AccountDialogs.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // After the exit dialog closes, verify source 2 shows the
                                    // edit-personal-info page. Otherwise verify entry 0 navigates
                                    // to the under-login page, and any other entry finishes the
                                    // activity; the later branches repeat this routing.
                                    if (LoginManager.getInstance().getVerifySource() == 2) {
                                        activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
                                    } else {
                                        if (LoginManager.getInstance().getVerifyEntry() == 0) {
                                            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(),
                                                    true, null);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                }
            });
        } else if (result.accountStatus == 1 && result.bindStatus == 0) {
            // Account status 1 with bind status 0 lets the user choose between the two phones in
            // the stored result.
            showPhoneChoiceDialog();
        } else if (result.accountStatus == 1 && result.bindStatus == 1) {
            // Account status 1 with bind status 1 takes the first choice directly and ends with
            // the same exit-dialog routing.
            AccountService.getInstance().verifyPhoneChoiceFirst(areaCode, phoneNumber, authCode, new VerifyCallbackBase() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LoginManager.getInstance().setNeedVerifyPhone(false);
                    AccountDialogs.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (LoginManager.getInstance().getVerifySource() == 2) {
                                        activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
                                    } else {
                                        if (LoginManager.getInstance().getVerifyEntry() == 0) {
                                            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(),
                                                    true, null);
                                        } else {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * The dialog offers three choices and a cancel. Each choice shows the loading dialog and calls
     * its own verifyPhoneChoice method with the same area code, phone and auth code; failures use
     * VerifyCallbackBase.
     */
    private void showPhoneChoiceDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Both phones come from the same stored result that checkVerifyResult just read. The texts
        // put the second phone into the prompt and both phones into the first button.
        final String phone1 = LoginManager.getInstance().getVerifyPhoneResult().firstPhone;
        final String phone2 = LoginManager.getInstance().getVerifyPhoneResult().secondPhone;
        AccountDialogs.showVerificationDialog(activity,
                String.format(getString(R.string.psdk_verification_phone_choice_text), phone2),
                String.format(getString(R.string.psdk_verification_phone_choice_btn1), phone1, phone2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        AccountService.getInstance().verifyPhoneChoiceFirst(areaCode, phoneNumber, authCode, new VerifyCallbackBase() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // The first two choices end with a login-success toast and close
                                // the activity.
                                PassportManager.getToastHelper().showToast(activity, R.string.psdk_login_success);
                                activity.finish();
                            }
                        });
                    }
                }, String.format(getString(R.string.psdk_verification_phone_choice_btn2), phone2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        AccountService.getInstance().verifyPhoneChoiceSecond(areaCode, phoneNumber, authCode, new VerifyCallbackBase() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                PassportManager.getToastHelper().showToast(activity, R.string.psdk_login_success);
                                activity.finish();
                            }
                        });
                    }
                }, getString(R.string.psdk_verification_phone_choice_btn3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        AccountService.getInstance().verifyPhoneChoiceThird(areaCode, phoneNumber, authCode, new VerifyCallbackBase() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // The third choice asks the user to confirm with the first phone
                                // in the text. Cancel has no listener and only closes that dialog;
                                // OK clears the need-verify flag and runs the exit-dialog routing.
                                AccountDialogs.showTwoButtonDialog(activity,
                                        String.format(getString(R.string.psdk_verification_phone_choice_confirm),
                                                phone1), getString(R.string.psdk_btn_cancel), null,
                                        getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LoginManager.getInstance().setNeedVerifyPhone(false);
                                                AccountDialogs.showExitDialog(activity, getString(R.string.psdk_verification_phone_comple_text1),
                                                        new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                if (LoginManager.getInstance().getVerifySource() == 2) {
                                                                    activity.showPage(PhoneAccountActivity.PageType.EDIT_PERSONAL_INFO.ordinal());
                                                                } else {
                                                                    if (LoginManager.getInstance().getVerifyEntry() == 0) {
                                                                        activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(),
                                                                                true, null);
                                                                    } else {
                                                                        activity.finish();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                            }
                        });
                    }
                }, isSpecialAccountCode(), getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                    // The last button finishes the activity without verifying either phone.
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
    }

    /**
     * True only for the scene codes "208" and "218". The result is passed to
     * showVerificationDialog together with the cancel button.
     */
    private boolean isSpecialAccountCode() {
        String code = LoginManager.getInstance().getSceneCode();
        return ("208".equals(code) || "218".equals(code));
    }

    /**
     * The keyboard is hidden first, then the password page receives the area code, phone and auth
     * code in a new bundle.
     */
    private void goToSetPassword() {
        LoginHelper.hideSoftKeyboard(activity);
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("authCode", authCode);
        activity.navigateToPage(PhoneAccountActivity.PageType.SETTING_PWD.ordinal(), true, bundle);
    }

    /**
     * On success, the token is stored in sendToken and used to log in. Failure goes to
     * handleVerifyError without the error-code statistic that VerifyCallbackBase sends, and a
     * network error resets both buttons and shows the error layout.
     */
    private void checkSmsVerification() {
        PassportManager.checkUpSmsAuthCode(getVerifyType(), areaCode, phoneNumber, authCode,
                new TokenCallback() {
                    @Override
                    public void onSuccess(String token, boolean pwdIsSet) {
                        if (!isAdded()) {
                            return;
                        }
                        sendToken = token;
                        requestVerifyCode();
                    }

                    @Override
                    public void onFailure(String code) {
                        if (!isAdded()) {
                            return;
                        }
                        handleVerifyError(code);
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        sendButton.setSelected(false);
                        checkButton.setSelected(false);
                        PassportStatistics.sendBlockClick("psprt_timeout", getPingbackName());
                        showErrorLayout();
                    }
                });
    }

    /**
     * Completes the default path; the login outcome goes to verifyCallback, which finishes the
     * activity on success.
     */
    private void requestVerifyCode() {
        PassportManager.loginByUpSmsToken(areaCode, phoneNumber, sendToken, verifyCallback);
    }

    /**
     * The dialog is built on first use and reused afterwards, so its problem list and item
     * listener are set once.
     */
    private void showProblemDialog() {
        if (problemDialog == null) {
            problemDialog = new ProblemsDialog(activity);
            problemDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify4));
            problemDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(AdapterView<?> adapterView, View view,
                                                                             int i, long l) {
                                                         problemDialog.dismiss();
                                                         // Item 0 records an appeal statistic and sends a
                                                         // transition action when LoginHelper allows one,
                                                         // otherwise opens help. Item 1 records a help
                                                         // statistic and opens help, and other indexes only
                                                         // close the dialog.
                                                         switch (i) {
                                                             case 0: {
                                                                 PassportStatistics.sendBlockClick("psprt_appeal",
                                                                         getPingbackName());
                                                                 if (LoginHelper.canSendTransitionAction()) {
                                                                     LoginHelper.sendTransitionAction();
                                                                 } else {
                                                                     PassportManager.getHelpHandler().openHelp(activity);
                                                                 }
                                                                 break;
                                                             }
                                                             case 1: {
                                                                 PassportStatistics.sendBlockClick("psprt_help", getPingbackName());
                                                                 PassportManager.getHelpHandler().openHelp(activity);
                                                                 break;
                                                             }
                                                         }
                                                     }
                                                 }
            );
        }

        problemDialog.show();
    }

    /**
     * Inner, not static, so subclasses can reach the page's dialogs, buttons and helpers. Each
     * subclass supplies only onSuccess; failures are counted as error statistics and passed to
     * handleVerifyError.
     */
    abstract class VerifyCallbackBase implements ActionCallback {
        @Override
        public void onFailure(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            PassportStatistics.sendErrorCodes(getPingbackName(), new String[]{code});
            handleVerifyError(code);
        }

        @Override
        public void onNetworkError() {
            // Matches verifyCallback's network handling: close the loading dialog, re-enable both
            // buttons, record a timeout statistic and show the error layout for retry.
            if (!isAdded()) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            sendButton.setSelected(false);
            checkButton.setSelected(false);
            PassportStatistics.sendBlockClick("psprt_timeout", getPingbackName());
            showErrorLayout();
        }
    }
}
