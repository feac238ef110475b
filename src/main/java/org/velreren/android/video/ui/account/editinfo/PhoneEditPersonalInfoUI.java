/*
 * Shows and saves the signed-in user's profile: avatar, nickname, gender, birthday and signature.
 * When the view is created, the profile is loaded through the passport module, the views are
 * filled, and the shown values are kept as originals. Each editor (nickname callback, gender
 * popup, date picker, signature watcher) compares its new value with the original and sets a
 * per-field flag; together the flags enable or disable the host activity's top-right save button.
 * Saving may first run a phone-status check, then validates input, sends every field to
 * ProfileApi.updatePersonalInfo, writes the values back into the shared UserInfo and leaves the
 * page. A baseline mode, read from the activity's data, changes the layout, the statistics page
 * name and the exit path.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.ProfileApi;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginResultHandler;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.Calendar;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.RegisterSuccessDialog;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.basecore.widget.loading.LoadingDrawable;
import org.velreren.video.module.icommunication.Communication;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;

public class PhoneEditPersonalInfoUI extends A_BaseUIPage implements OnClickListener,
    AvatarEditCallback {

    /**
     * Owns the avatar row and the nickname input. It reports back through the AvatarEditCallback
     * methods below, and its views must be assigned before its initViews runs.
     */
    private AvatarEditHelper avatarEditor;
    /**
     * Profile last loaded by loadUserInfo. Fields the page does not edit (real name, province,
     * city, email and others) are sent back unchanged from here on save, and onAvatarPathChanged
     * overwrites its avatarUrl.
     */
    private UserInfo.LoginResponse loginResponse;

    private LinearLayout signLayout;
    private TextView sexText;
    private TextView uidText;
    private TextView birthText;
    private EditText signEdit;
    private DatePopupWindow birthPopup;
    private SexModifyPopup sexPopup;

    /**
     * Values as first shown after loading, taken from the view texts. Each editor compares against
     * these, so a null original (profile not yet loaded) keeps its field marked unchanged.
     */
    private String originalNickname;
    private String originalSex;
    private String originalBirth;
    private String originalSign;

    /**
     * Values sent by the last saveProfile call, kept so updateLocalUserInfo can copy them into the
     * shared UserInfo once the server accepts them.
     */
    private String newNickname;
    private String newSex;
    private String newBirth;
    private String newSign;

    /**
     * Last signature within the 30-character limit, restored by SignatureTextWatcher when an edit
     * goes over it.
     */
    private String lastSign;
    private InputMethodManager inputMethodManager;

    /**
     * Set once in initBaseLineMode and used as the default date when the birthday text cannot be
     * parsed.
     */
    private Calendar calendar;
    /**
     * Set after a P00181 save failure so that handleBack leaves without asking to save.
     */
    private boolean noSavePrompt = false;

    /**
     * One flag per editable field. The save button is enabled exactly while at least one of them
     * is true, kept by updateSaveButton and disableSaveIfUnchanged.
     */
    private boolean nicknameChanged;
    private boolean sexChanged;
    private boolean birthChanged;
    private boolean signChanged;

    private View rootView = null;
    /**
     * Read from the "isBaseLine" boolean of the activity's data Bundle; false when the data is
     * missing or not a Bundle.
     */
    private boolean baseLine;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_edit_personal_info;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Order matters here: avatarEditor needs its two views before its initViews, initViews
        // must find signEdit before bindClickListeners attaches the watcher, and initBaseLineMode
        // must set calendar before loadUserInfo can reach updateBirthPicker's fallback.
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Object data = this.activity.getData();
        if (data != null &&  data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            baseLine = bundle.getBoolean("isBaseLine", false);
        }
        avatarEditor = new AvatarEditHelper(activity, this, this, rootView, savedInstanceState);
        avatarEditor.avatarView = (PDraweeView) rootView.findViewById(R.id.iv_avatar);
        avatarEditor.nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
        avatarEditor.initViews();
        initViews();
        bindClickListeners();
        initBaseLineMode();
        loadUserInfo();
        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideDisabledLayouts();
        //enable setting theme
        ThemeUtil.applyTheme(activity);
    }

    /**
     hide the rows of the personal info fields whose editing is disabled.
     */
    private void hideDisabledLayouts() {
        // Each row is hidden together with its divider line so no stray separator remains; every
        // field is checked on its own against PassportManager's edit config.
        if (!PassportManager.getEditConfig().isAvatarEditable()) {
            rootView.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_avatar).setVisibility(View.GONE);
        }
        if (!PassportManager.getEditConfig().isNicknameEditable()) {
            rootView.findViewById(R.id.nickname_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_nickname).setVisibility(View.GONE);
        }
        if (!PassportManager.getEditConfig().isGenderEditable()) {
            rootView.findViewById(R.id.sex_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_gender).setVisibility(View.GONE);
        }
        if (!PassportManager.getEditConfig().isBirthdayEditable()) {
            rootView.findViewById(R.id.birth_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_birthday).setVisibility(View.GONE);
        }
        if (!PassportManager.getEditConfig().isSignEditable()) {
            rootView.findViewById(R.id.sign_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_sign).setVisibility(View.GONE);
        }
    }

    /**
     * The cast means this page can only be attached to a PhoneAccountActivity; any other host
     * throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhoneAccountActivity) context;
    }

    private void initViews() {
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        birthText = (TextView) rootView.findViewById(R.id.tv_birth);
        signEdit = (EditText) rootView.findViewById(R.id.et_sign);
        uidText = (TextView) rootView.findViewById(R.id.tv_uid);
        signLayout = (LinearLayout) rootView.findViewById(R.id.sign_layout);
        // The UID row is filled once from PassportAccountInfo and never changes during editing.
        uidText.setText(String.format(getString(R.string.psdk_edit_info_uid), PassportAccountInfo.getUserId()));
        bindActivity();
    }

    /**
     * Configures the activity's shared top-right button as this page's save button. It runs on
     * creation, when all flags are still false, so the button starts disabled. It runs again from
     * onHiddenChanged, because another page may have reconfigured the button while this one was
     * hidden.
     */
    private void bindActivity() {
        final PhoneAccountActivity pageActivity = (PhoneAccountActivity) activity;
        pageActivity.getTopRightButton().setVisibility(View.VISIBLE);
        pageActivity.getTopRightButton().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // 设置编辑保存按钮可用性
        if (nicknameChanged || sexChanged || birthChanged || signChanged) {
            pageActivity.getTopRightButton().setEnabled(true);
        } else {
            pageActivity.getTopRightButton().setEnabled(false);
        }
        pageActivity.getTopRightButton().setText("保存");
        pageActivity.getTopRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // 判断登录方式 检测手机绑定
                if (PassportManager.getPhoneCheckConfig().isCheckEnabled() && !PassportManager.getPhoneCheckConfig().isCheckSkipped()) {
                    if (nicknameChanged) {
                        saveAfterPhoneCheck(true);
                    } else {
                        saveProfile();
                    }
                } else {
                    saveProfile();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindActivity();
        }
    }

    /**
     * Always returns false; callers get no signal from the result.
     */
    public boolean bindClickListeners() {
        bindSignatureInput();

        setClickListener(R.id.avatar_layout);
        setClickListener(R.id.sex_layout);
        setClickListener(R.id.birth_layout);
        setClickListener(R.id.phoneTitleBack);
        setClickListener(R.id.phoneEmptyLayout);

        return false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        avatarEditor.saveAvatarState(outState);
    }

    /**
     * Ids missing from the layout are skipped silently, so the same page works with layouts that
     * leave out a row.
     */
    private void setClickListener(int id) {
        if (rootView != null && rootView.findViewById(id) != null) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * In baseline mode the signature row is hidden and a registration-success dialog appears over
     * the page. Statistics then record a page show instead of a page enter.
     */
    private void initBaseLineMode() {
        calendar = Calendar.getInstance();
        if (baseLine) {
            signLayout.setVisibility(View.GONE);
            new RegisterSuccessDialog(activity).show();
            PassportStatistics.sendPageShow(getPingbackPage());
        } else {
            PassportStatistics.sendPageEnter(getPingbackPage());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.avatar_layout) {
            hideKeyboard();
            if (baseLine) {
                PassportStatistics.sendClick("psprt_icon", getPingbackPage());
            }
            // Editing the avatar goes through the same phone check as saving a nickname;
            // saveAfterPhoneCheck(false) opens the avatar menu instead of saving.
            if (PassportManager.getPhoneCheckConfig().isCheckEnabled() && !PassportManager.getPhoneCheckConfig().isCheckSkipped()) {
                saveAfterPhoneCheck(false);
            } else {
                avatarEditor.showPopupMenu();
            }
        } else if (viewId == R.id.sex_layout) {
            if (baseLine) {
                PassportStatistics.sendClick("register_profile_xzxb", "register_profile");
            }
            hideKeyboard();
            showSexPicker();
        } else if (viewId == R.id.birth_layout) {
            if (baseLine) {
                PassportStatistics.sendClick("register_profile_xzsr", "register_profile");
            }
            hideKeyboard();
            // The picker is rebuilt from the current birthday text before each show, so it opens
            // on the date currently displayed.
            updateBirthPicker();
            birthPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (viewId == R.id.phoneTitleBack) {
            hideKeyboard();
            handleBack();
        } else if (viewId == R.id.tv_cancel) {
            // Cancel only resets the field in baseline mode, putting the placeholder back and
            // clearing sexChanged; otherwise the popup just closes.
            if (sexPopup != null) {
                sexPopup.dismiss();
                if (baseLine) {
                    sexText.setText(R.string.psdk_please_choice);
                    sexChanged = false;
                    disableSaveIfUnchanged();
                }
            }
        } else if (viewId == R.id.tv_sexy_ok) {
            // Anything other than a checked female button maps to 1 (male). Example: male checked,
            // female unchecked, sex = 1, setSex shows "男".
            int sex = !sexPopup.femaleButton.isChecked() ? 1 : 0;
            setSex(sex);
        } else if (viewId == R.id.phoneEmptyLayout) {
            // The empty view shown after a failed load doubles as a retry button.
            loadUserInfo();
        } else if (viewId == R.id.et_nickname) {
            if (baseLine) {
                PassportStatistics.sendClick("psprt_nkname", getPingbackPage());
            }
        }
    }

    /**
     * Maps 0 to "女" (female), 1 to "男" (male) and any other value to the placeholder. The flag is
     * set by comparing the displayed text with originalSex, which fillUserInfo also took from this
     * TextView, so both sides use the same wording.
     */
    private void setSex(int sex) {
        String sexInfo;
        switch (sex) {
            case 0:
                sexInfo = "女";
                break;
            case 1:
                sexInfo = "男";
                break;
            default:
                sexInfo = getResources().getString(R.string.psdk_please_choice);
                break;
        }
        sexText.setText(sexInfo);
        if (sexPopup != null) {
            sexPopup.dismiss();
        }
        if (originalSex != null && !originalSex.equals(sexInfo)) {
            sexChanged = true;
            updateSaveButton();
        } else {
            sexChanged = false;
            disableSaveIfUnchanged();
        }
    }

    /**
     * The cursor is moved to the end of whatever text the field holds at bind time.
     */
    private void bindSignatureInput() {
        signEdit.addTextChangedListener(new SignatureTextWatcher());
        signEdit.setSelection(signEdit.getText().length());
    }

    /**
     * Status 1 continues straight away. For any other status, checkPhoneStatus refreshes it and
     * the result is read again in the callback: 1 continues, 0 opens a dialog that leads to the
     * phone verification entrance, and any other value only dismisses the loading bar.
     */
    private void saveAfterPhoneCheck(final boolean save) {
        int type = PassportAccountInfo.getPhoneVerifyStatus();
        if (type == 1) {
            if (save){
                saveProfile();
            } else {
                avatarEditor.showPopupMenu();
            }
        } else {
            activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            LoginResultHandler.getInstance().checkPhoneStatus(new ActionCallback() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the page was removed; isAdded stops it from
                    // touching the activity or resources then.
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoadingBar();
                    int type = PassportAccountInfo.getPhoneVerifyStatus();
                    if (type == 1) {
                        if (save){
                            saveProfile();
                        } else {
                            avatarEditor.showPopupMenu();
                        }
                    } else if (type == 0) {
                        AccountDialogs.showDialog(activity,
                                getString(R.string.psdk_verification_phone_entrance_title),
                                getString(R.string.psdk_verify_phone_by_law),
                                getString(R.string.psdk_phone_my_account_cancel),
                                getString(R.string.psdk_please_verify_phone),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // These three LoginManager settings are made before
                                        // switching pages, so the verification page starts with
                                        // them in place.
                                        LoginManager.getInstance().setVerifyPhoneState(true, 2);
                                        LoginManager.getInstance().setNeedBindPhone(false);
                                        LoginManager.getInstance().setNeedSecondVerify(false);
                                        activity.showPage(PhoneAccountActivity.PageType.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                    }
                                }, true);
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoadingBar();
                    PassportStatistics.sendFailCodes(getPingbackPage(), new String[] {code});
                    // A00101 gets a fixed frequent-operation dialog; every other failure code
                    // shows the server's message as a toast. Both cases are reported to statistics
                    // first.
                    if ("A00101".equals(code)) {
                        AccountDialogs.showDialog(activity, getString(R.string.psdk_frequent_operation_tip),
                                getString(R.string.psdk_frequent_operation_try_later),
                                getString(R.string.psdk_btn_OK), null, null, false);
                    } else {
                        PassportManager.getToastHelper().showToast(activity, msg);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoadingBar();
                    PassportStatistics.sendClick("psprt_timeout", getPingbackPage());
                    PassportManager.getToastHelper().showToast(activity, getString(R.string.psdk_net_err));
                }
            });
        }
    }


    /**
     * Nothing is sent, and no loading bar appears, when the module's UserInfo has no login
     * response or validateInputs fails. The first argument is the nickname only when
     * nicknameChanged is set and is empty otherwise. Gender text is converted back to a code and
     * the birthday text to seconds. An empty signature is sent as a single space.
     */
    private void saveProfile() {
        UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
         if (userInfo.getLoginResponse() == null) {
             return;
         }
         if(!validateInputs()) {
             return;
         }

         if (nicknameChanged) {
             if (baseLine) {
                 PassportStatistics.sendClick("psprt_nkname_ok", getPingbackPage());
             }
         }

         activity.showLoadingBar(getString(R.string.psdk_tips_saving), false, true);
         String path = "";
         if (nicknameChanged) {
             path = avatarEditor.nicknameInput.getText().toString();
         }
         newNickname = avatarEditor.nicknameInput.getText().toString();
         newSex = EditInfoUtils.genderTextToCode(sexText.getText().toString());
         newBirth = String.valueOf(EditInfoUtils.dateToSeconds(birthText.getText().toString()));
         newSign = signEdit.getText().toString();
        ProfileApi.updatePersonalInfo(path,
                 loginResponse.realName, newSex,
                 newBirth, loginResponse.province,
                 loginResponse.city, loginResponse.work,
                 loginResponse.education, loginResponse.industry,
                 newSign == null || newSign.equals("") ?
                         " " : newSign,
                 loginResponse.email, new ResponseCallback() {
                     @Override
                     public void onSuccess(Object data) {
                         handleResult((String) data);
                     }

                     // Only the exact text "success" counts as saved. The loading bar animates to
                     // success, and when its listener reports state 2 with all tasks completed,
                     // the page exits. updateLocalUserInfo runs right after dismissLoadingBar is
                     // called, without waiting for that listener.
                     public void handleResult(String result) {
                         if (activity == null) {
                             return;
                         }
                         if (!TextUtils.isEmpty(result) && result.equals("success")) {
                             activity.dismissLoadingBar(true, "保存成功", new LoadingDrawable.LoadingStateListener() {

                                 @Override
                                 public void onStateChanged(int fromState, int toState,
                                         boolean allTaskCompleted) {
                                     if (allTaskCompleted && toState == 2) {
                                         if (baseLine) {
                                             exitAfterBaseLineSave();
                                         } else {
                                             finishWithResult(1);
                                         }
                                     }
                                 }

                             });
                             updateLocalUserInfo();
                         } else if (result.startsWith("P00181")) {
                             // The shown message is whatever follows the first '#'. Example:
                             // "P00181#too long" shows "too long"; without a '#', indexOf gives -1
                             // and substring(0) shows the whole result.
                             int postionSign = result.indexOf("#");
                             activity.dismissLoadingBar();
                             AccountDialogs.showTipDialog(activity, result.substring(postionSign + 1), null);
                             setNoSavePrompt(true);
                         } else {
                             // Any other result string is shown as the failure text of the loading
                             // bar, and the page stays open.
                             activity.dismissLoadingBar(false, result, null);
                         }

                     }

                     @Override
                     public void onFailed(Object data) {
                         if (activity == null) {
                             return;
                         }
                         PassportStatistics.sendClick("psprt_timeout", getPingbackPage());
                         activity.dismissLoadingBar(false,
                                 getString(R.string.psdk_tips_network_fail_and_try), null);
                     }
                 });

    }

    /**
     * Copies the just-saved values, plus the avatar URL from loginResponse, into the UserInfo
     * obtained with message 302, and sends it back wrapped in message 300. With no login response
     * present, nothing is sent.
     */
    private void updateLocalUserInfo() {
        Communication passport = ModuleManager.getInstance().getPassportModule();
        UserInfo eventA = (UserInfo) passport.getMessage(PassportExBean.obtain(302));
        if (eventA.getLoginResponse() != null) {
            eventA.getLoginResponse().nickname = newNickname;
            eventA.getLoginResponse().signature = newSign;
            eventA.getLoginResponse().birthday = newBirth;
            eventA.getLoginResponse().gender = newSex;
            eventA.getLoginResponse().avatarUrl = loginResponse.avatarUrl;
            PassportExBean eventB = PassportExBean.obtain(300);

            eventB.userInfo = eventA;
            passport.sendMessage(eventB);
        }
    }

    /**
     * 0 sets result code 0 (RESULT_CANCELED) and 1 sets -1 (RESULT_OK) before finishing. Entry
     * page 0 switches to the UNDERLOGIN page instead of finishing, and baseline mode always defers
     * to exitAfterBaseLineSave.
     */
    private void finishWithResult(int result) {
        if (activity == null) {
            return;
        }
        if (baseLine){
            exitAfterBaseLineSave();
        } else if (LoginManager.getInstance().getEntryPage() == 0) {
            activity.showPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal());
        } else {
            if (result == 0) {
                activity.setResult(0);
            } else if (result == 1) {
                activity.setResult(-1);
            }
            activity.finish();
        }
    }

    /**
     * Like finishWithResult, entry page 0 stays in the activity and goes to UNDERLOGIN, here
     * through navigateToPage. Otherwise the activity finishes without setting a result.
     */
    private void exitAfterBaseLineSave() {
        if (activity == null) {
            return;
        }
        if (LoginManager.getInstance().getEntryPage() == 0) {
            activity.navigateToPage(PhoneAccountActivity.PageType.UNDERLOGIN.ordinal(), true, null);
        }else {
            activity.finish();
        }
    }

    /**
     * The loading bar shown here is dismissed by fillUserInfo on success or by onFail. A failure
     * swaps the form for the empty view, whose click calls this method again.
     */
    private void loadUserInfo() {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_phone_loading_data_waiting));
        ModuleManager.getInstance().getPassportModule().sendMessage(PassportExBean.obtain(204), new CommunicationCallback<UserInfo.LoginResponse>() {

            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                loginResponse = response;
                if (loginResponse != null) {
                    fillUserInfo(loginResponse);
                }
            }

            @Override
            public void onFail(Object data) {

                if (activity != null) {
                    activity.dismissLoadingBar();
                    showEmptyView(true); // 加载失败显示空页面
                }
            }
        });
    }

    /**
     * The empty view and the scrollable form are shown one at a time.
     */
    private void showEmptyView(boolean isShow) {
        if (isShow) {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Any exception while filling is logged and swallowed, so the page can remain partly filled.
     * In baseline mode the gender and birthday texts keep their layout defaults. The originals are
     * read back from the views after filling, so later comparisons use displayed text.
     */
    private void fillUserInfo(UserInfo.LoginResponse loginResponse) {
        try {
            showEmptyView(false);
            activity.dismissLoadingBar();
            if (loginResponse != null) {
                avatarEditor.setAvatarUrl(loginResponse.avatarUrl);
                avatarEditor.nicknameInput.setText(loginResponse.nickname);
                if (!baseLine) {
                    sexText.setText(EditInfoUtils.genderCodeToText(loginResponse.gender));
                    birthText.setText(EditInfoUtils.formatTimestampSeconds(loginResponse.birthday));
                }                String sign = loginResponse.signature == null ? "" : loginResponse.signature;

                // Trims the loaded signature to the same 30-character limit the watcher enforces.
                // If it were not trimmed, the watcher would reject the setText and roll it back to
                // the old lastSign. A null signature is treated as empty.
                if (sign.length() > 30) {
                    sign = sign.substring(0, 30);
                }
                // The watcher fires on this setText. On the first load originalSign is still null,
                // so it leaves signChanged false and records lastSign.
                signEdit.setText(sign);
                lastSign = sign;    // 设置编辑限制
                // 存储原始用户资料
                originalNickname = loginResponse.nickname;
                originalSex = sexText.getText().toString();
                originalBirth = birthText.getText().toString();
                originalSign = signEdit.getText().toString();
                //将头像地址更新到内存中
                UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(302));
                userInfo.getLoginResponse().avatarUrl = loginResponse.avatarUrl;
                userInfo.getLoginResponse().nickname = loginResponse.nickname;
                userInfo.getLoginResponse().userStatus = loginResponse.userStatus;
                UserInfo.LoginResponse lresponse = userInfo.getLoginResponse();
                lresponse.nickname = loginResponse.nickname;
                lresponse.avatarUrl = loginResponse.avatarUrl;
                lresponse.userStatus = loginResponse.userStatus;
                userInfo.setLoginResponse(lresponse);
                PassportManager.setCurrentUser(userInfo);
                // 设置日期选择控件
                updateBirthPicker();
            }
        } catch (Exception e) {
            PassportLog.log("PhoneEditPersonalInfoUI", e.toString());
        }

    }

    /**
     * Expects the text as year-month-day split on '-'. The month is decremented because DatePicker
     * months start at 0. Example: "1990-07-15" gives year 1990, month 6, day 15. Empty text, a
     * wrong number of parts or a parse error all fall back to today.
     */
    private void updateBirthPicker() {
        String date = birthText.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            try {
                String[] dates = date.split("-");
                if (dates != null && dates.length == 3) {
                    int year = Integer.parseInt(dates[0]);
                    int month = Integer.parseInt(dates[1]);
                    int dayOfMonth = Integer.parseInt(dates[2]);
                    birthPopup = new DatePopupWindow(activity, dateSetListener,
                            year, month-1, dayOfMonth);
                } else {
                    createBirthPickerToToday();
                }
            } catch (Exception e) {
                createBirthPickerToToday();
            }
        } else {
            createBirthPickerToToday();
        }
    }

    /**
     * Uses the calendar taken in initBaseLineMode, so "today" is the day the page was created.
     */
    private void createBirthPickerToToday() {
        birthPopup = new DatePopupWindow(activity, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The popup is built once and reused, with all four buttons routed to onClick. Text "男"
     * preselects male; any other non-empty text, including the placeholder, preselects female;
     * empty text leaves the previous selection.
     */
    private void showSexPicker() {
        if (sexPopup == null) {
            sexPopup = new SexModifyPopup(activity);
            sexPopup.maleButton.setOnClickListener(this);
            sexPopup.femaleButton.setOnClickListener(this);
            sexPopup.cancelButton.setOnClickListener(this);
            sexPopup.okButton.setOnClickListener(this);
        }

        String sex = sexText.getText().toString();
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("男")) {
                sexPopup.maleButton.setChecked(true);
            } else {
                sexPopup.femaleButton.setChecked(true);
            }
        }
        sexPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is closed and the avatar helper's temporary file is removed when the view
        // goes away.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        avatarEditor.clearTempFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        avatarEditor.onActivityResultHandled(requestCode, resultCode, data);
    }

    /**
     * Back closes the first open popup in the order avatar menu, gender, birthday, and only when
     * none is open runs handleBack. It returns true for the back key and false for any other key,
     * so other keys are left to the caller.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // handle back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (avatarEditor.avatarPopupWindow != null
                    && avatarEditor.avatarPopupWindow.isShowing()) {
                avatarEditor.avatarPopupWindow.dismiss();
            } else if (sexPopup != null && sexPopup.isShowing()) {
                sexPopup.dismiss();
            } else if (birthPopup != null && birthPopup.isShowing()) {
                birthPopup.dismiss();
            } else {
                handleBack();
            }
        } else {
            result = false;
        }
        return result;
    }

    private void hideKeyboard() {
        // Posting to the view queue runs the hide after the current event has been handled on the
        // UI thread.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private void setNoSavePrompt(boolean noSavePrompt) {
        this.noSavePrompt = noSavePrompt;
    }

    /**
     * Shows the avatar-upload loading bar; onSuccess below dismisses it.
     */
    @Override
    public void onComplete() {
        activity.showLoginLoadingBar(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void onSuccess() {
        activity.dismissLoadingBar();
    }

    @Override
    public void updateSaveButton() {

        final PhoneAccountActivity pageActivity = (PhoneAccountActivity) activity;
        if (nicknameChanged || sexChanged || birthChanged || signChanged) {
            pageActivity.getTopRightButton().setEnabled(true);
        }
    }

    @Override
    public void onCancel() {
        if (baseLine) {
            PassportStatistics.sendClick("psprt_icon_cncl", getPingbackPage());
        }
    }

    /**
     * The avatar change is not tracked by a flag; only loginResponse.avatarUrl is updated, and
     * updateLocalUserInfo copies it into the shared profile after the next successful save.
     */
    @Override
    public void onAvatarPathChanged(String path) {
        if (baseLine) {
            PassportStatistics.sendClick("psprt_icon_ok", getPingbackPage());
        }
        if (loginResponse != null) {
            loginResponse.avatarUrl = path;
        }
    }

    @Override
    public void onNicknameInput(String name) {
        if (originalNickname != null && !originalNickname.equals(name)
                && EditInfoUtils.isNicknameValid(name)) {
            nicknameChanged = true;
            updateSaveButton();
        } else {
            nicknameChanged = false;
            disableSaveIfUnchanged();
        }
    }

    private void disableSaveIfUnchanged() {
        final PhoneAccountActivity pageActivity = (PhoneAccountActivity) activity;
        if (!nicknameChanged && !sexChanged && !birthChanged && !signChanged) {
            pageActivity.getTopRightButton().setEnabled(false);
        }
    }

    /**
     * Asks to save only when the save button is enabled and no P00181 failure has set
     * noSavePrompt. Otherwise it leaves straight away with result 0.
     */
    private void handleBack() {
        if (activity == null) {
            return;
        }
        PhoneAccountActivity pageActivity = (PhoneAccountActivity) activity;
        if (pageActivity.getTopRightButton() != null && pageActivity.getTopRightButton().isEnabled()
                && !noSavePrompt) {
            AccountDialogs.showChoiceDialog(activity, getString(R.string.psdk_phone_my_account_is_save),
                    getString(R.string.psdk_phone_my_account_not_save), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 放弃.
                            if (nicknameChanged && baseLine) {
                                PassportStatistics.sendClick("psprt_nkname_cncl", getPingbackPage());
                            }
                            finishWithResult(0);
                        }
                    }, getString(R.string.psdk_phone_my_account_save), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (PassportManager.getPhoneCheckConfig().isCheckEnabled() && !PassportManager.getPhoneCheckConfig().isCheckSkipped()) {
                                if (nicknameChanged) {
                                    saveAfterPhoneCheck(true);
                                } else {
                                    saveProfile();
                                }
                            } else {
                                saveProfile();
                            }
                        }
                    });
        } else {
            finishWithResult(0);
        }
    }


    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
            // A fresh Calendar is taken here so the future check uses the current date rather than
            // the page's creation date. The date is rejected field by field: a later year, then a
            // later month in the current year, then a later day in the current month.
            Calendar calendar = Calendar.getInstance();
            if (year > calendar.get(Calendar.YEAR)) {
                PassportManager.getToastHelper().showToast(activity, "年份不可以设置为未来时间!");
                return;
            } else if (year == calendar.get(Calendar.YEAR)) {
                if (monthOfYear > calendar.get(Calendar.MONTH)) {
                    PassportManager.getToastHelper().showToast(activity, "月份不可以设置为未来时间!");
                    return;
                } else if (monthOfYear == calendar.get(Calendar.MONTH)) {
                    if (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                        PassportManager.getToastHelper().showToast(activity, "日期不可以设置为未来时间!");
                        return;
                    }
                }
            }
            // Months are zero-based, so 1 is added. Values below 9 are padded to two digits:
            // monthOfYear 8 gives "09" and 9 gives "10". The day is appended as a plain number.
            String time = year+"-"+((monthOfYear < 9) ? "0"+(monthOfYear+1) : ""+(monthOfYear+1))+"-"+dayOfMonth;
            birthText.setText(time);
            // Rebuilding the picker means the next time it opens it starts on the date just
            // chosen.
            updateBirthPicker();
            if (originalBirth != null && !originalBirth.equals(time)) {
                birthChanged = true;
                updateSaveButton();
            } else {
                birthChanged = false;
                disableSaveIfUnchanged();
            }
        }
    };

    /**
     * Enforces a 30-character signature limit while typing and keeps signChanged in line with
     * originalSign. It reads signEdit directly instead of the passed text.
     */
    class SignatureTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sign = signEdit.getText().toString();
            if (sign.length() <= 30) {
                if (originalSign != null && !originalSign.equals(sign)){
                    signChanged = true;
                    updateSaveButton();
                } else {
                    signChanged = false;
                    disableSaveIfUnchanged();
                }
                lastSign = sign;
            } else {
                PassportManager.getToastHelper().showToast(activity, "个性签名字符不能超过30");
                // Reverting calls onTextChanged again with lastSign, which is within the limit, so
                // the flag is re-evaluated for the restored text. Example: 30 characters plus one
                // typed gives 31, and the text goes back to the previous 30.
                signEdit.setText(lastSign);
                signEdit.setSelection(lastSign.length());

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

    }

    /**
     * Returns true only when every check passes. The nickname must be 4 to 30 characters
     * inclusive, so 3 is rejected and 4 accepted. The signature is then checked for a CRLF pair, a
     * newline, a tab or the two characters backslash and s, each with the same toast and
     * statistics event.
     */
    private boolean validateInputs() {
        boolean ret = false;
        String nickname = avatarEditor.nicknameInput.getText().toString();
        if (nickname.length() < 4 || nickname.length() > 30) {
            PassportStatistics.sendClick("psprt_nichengbixushisidaosanshiweizifu", getPingbackPage());
            PassportManager.getToastHelper().showToast(activity, "昵称不合法，昵称必须是4~30位字符");
        } else {
            String sign = signEdit.getText().toString();
            if(sign.contains("\r\n")) {
                PassportLog.log("PhoneEditPersonalInfoUI", "contains r");
                PassportManager.getToastHelper().showToast(activity, "个性签名不合法，不能含有回车符");
                PassportStatistics.sendClick("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackPage());
            } else if(sign.contains("\n")) {
                PassportLog.log("PhoneEditPersonalInfoUI", "contains n");
                PassportManager.getToastHelper().showToast(activity, "个性签名不合法，不能含有回车符");
                PassportStatistics.sendClick("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackPage());
            } else if(sign.contains("\t")) {
                PassportLog.log("PhoneEditPersonalInfoUI", "contains t");
                PassportManager.getToastHelper().showToast(activity, "个性签名不合法，不能含有回车符");
                PassportStatistics.sendClick("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackPage());
            } else if (sign.contains("\\s")) {
                PassportLog.log("PhoneEditPersonalInfoUI", "contains s");
                PassportManager.getToastHelper().showToast(activity, "个性签名不合法，不能含有回车符");
                PassportStatistics.sendClick("psprt_gexingqianmingbunenghanyouhuichefu", getPingbackPage());
            } else {
                PassportLog.log("PhoneEditPersonalInfoUI", "contains null");
                ret = true;
            }
        }

        return ret;

    }

    /**
     * Statistics page name for every event from this page, chosen by mode.
     */
    private String getPingbackPage() {
        return baseLine ? "set_pwd" : "personaldata_modify";
    }
}
