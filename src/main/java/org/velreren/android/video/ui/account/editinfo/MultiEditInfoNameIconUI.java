/*
 * Drives the step of profile editing where the user sets an avatar and nickname, either by hand
 * through AvatarEditHelper or by importing both from QQ or WeChat. An import fills the nickname
 * field, loads the remote avatar bitmap, saves it to a temp file and uploads it with
 * AvatarUploader, whose messages arrive on uploadHandler on the main thread. A successful upload
 * sets editHelper.isAvatarUploaded, which together with a non-blank nickname enables the save
 * button. Saving checks the nickname length, calls saveUserInfo and on success moves to the gender
 * step.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.login2.LoginHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

public class MultiEditInfoNameIconUI extends MultiEditinfoFragment implements View.OnClickListener, AvatarEditCallback {

    private View rootView;
    private AvatarEditHelper editHelper;

    private View qqImportView;
    private View wxImportView;
    private TextView saveView;

    /**
     * Temp file paths for the imported QQ and WeChat avatars, built from the temp names below when
     * a downloaded bitmap arrives.
     */
    private String qqAvatarPath;
    private String wxAvatarPath;
    private String qqImgTempName = "qqImgTemp";
    private String wxImgTempName = "wxImgTemp";

    /**
     * Created and registered at most once, on the first WeChat import, so repeated taps do not add
     * more receivers.
     */
    private WxCodeReceiver wxReceiver;

    /**
     * Receives AvatarUploader results: what=1 carries the new avatar URL, what=2 marks a failure.
     */
    private Handler uploadHandler;

    public MultiEditInfoNameIconUI() {
        super();
        rootView = null;

        // Bound to the main looper so results posted from network callbacks update views on the UI
        // thread.
        uploadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler exists from construction, before onAttach sets activity, so messages
                // handled while activity is null are dropped.
                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // This flag is one of the two conditions updateSaveButton checks before enabling
                        // save.
                        editHelper.isAvatarUploaded = true;
                        activity.dismissLoadingBar();
                        PassportManager.getUiDelegate().toast(activity, R.string.psdk_tips_upload_avator_success);
                        // obj is the picture URL that AvatarUploader passed along after updateIcon
                        // succeeded.
                        String avatarUrl = (String) msg.obj;

                        // The cached current user gets the new avatar URL and is stored back, so
                        // later reads of the account see it.
                        UserInfo userInfo = PassportManager.getCurrentUser();
                        if (userInfo.getLoginResponse() != null) {
                            userInfo.getLoginResponse().avatarUrl = avatarUrl;
                        }
                        PassportManager.setCurrentUser(userInfo);

                        editHelper.avatarView.setImageURI(Uri.parse(avatarUrl));
                        updateSaveButton();

                        break;
                    case 2:
                        activity.dismissLoadingBar();
                        // Failures prefixed "P00181" carry display text after the first '#':
                        // "P00181#text" shows "text"; with no '#', indexOf gives -1 and the whole
                        // string is shown.
                        if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                            String responseMsg = (String) msg.obj;
                            int index = responseMsg.indexOf("#");
                            String confirmText = responseMsg.substring(index + 1);
                            AccountDialogs.showMessageDialog(activity, confirmText, null);
                        } else {
                            PassportManager.getUiDelegate().toast(activity, R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.psdk_multieditinfo_nameicon, null);

        // The helper owns the avatar and nickname views; both must be assigned before initViews is
        // called.
        editHelper = new AvatarEditHelper(activity, this, this, view, savedInstanceState);
        editHelper.avatarView = (PDraweeView) view.findViewById(R.id.iv_avatar);
        editHelper.nicknameInput = (EditText) view.findViewById(R.id.et_nickname);
        editHelper.initViews();

        //头像点击
        editHelper.avatarView.setOnClickListener(this);
        editHelper.nicknameInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("psprt_nkname", getPingbackPage());
            }
        });

        //返回
        view.findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(this);

        qqImportView = view.findViewById(R.id.rl_importqq);
        wxImportView = view.findViewById(R.id.rl_importwx);
        saveView = (TextView) view.findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);

        //QQ账号导入
        if (PassportManager.getSdkConfig().getThirdLoginApi().isQqLoginEnabled(activity)) {
            qqImportView.setOnClickListener(this);
        } else {
            qqImportView.setVisibility(View.GONE);
        }
        //微信账号导入
        String appId = PassportManager.getSdkConfig().getThirdLoginApi().getWeixinAppId();
        // The WeChat API is created and registered with the configured app id, and the import row
        // stays visible only when the WeChat app is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);

        boolean notInstalled = !api.isWXAppInstalled();
        if (notInstalled) {
            wxImportView.setVisibility(View.GONE);
        } else {
            wxImportView.setVisibility(View.VISIBLE);
            wxImportView.setOnClickListener(this);
        }

        rootView = view;
        return rootView;
    }

    private void saveNickname() {
        PassportStatistics.sendClick("psprt_nkic_ok", getPingbackPage());
        boolean isParamOk = true;
        String nickname = editHelper.nicknameInput.getText().toString();
        int len = nickname.length();
        // Length counts chars of the raw text, so "abc" (3) or any 31-char name is rejected with a
        // toast and nothing is sent; gender and birth go as empty strings, which saveUserInfo
        // skips when updating the cached user.
        if (len < 4 || len > 30) {
            PassportManager.getUiDelegate().toast(activity, "昵称不合法，昵称必须是4~30位字符");
            isParamOk = false;
        }

        if (isParamOk) {
            saveUserInfo(nickname, "", "");
        }
    }

    private String getPingbackPage() {
        return "psprt_nkic";
    }

    @Override
    protected void onSaveSuccessNext() {
        // Called from saveUserInfo's loading listener after a successful save; re-enables editing
        // in the helper and opens MultiEditInfoGenderUI as the next step.
        editHelper.isEditable = true;
        activity.showFragment(new MultiEditInfoGenderUI(), "MultiEditInfoGenderUI", true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_avatar) {
            org.velreren.android.video.ui.account.login2.LoginHelper.hideSoftKeyboard(activity);
            PassportStatistics.sendClick("psprt_icon", getPingbackPage());
            editHelper.showPopupMenu();

        } else if (viewId == R.id.rl_importqq) {
            PassportStatistics.sendClick("psprt_nkic_qq", getPingbackPage());
            importQqInfo();

        } else if (viewId == R.id.tv_save) {
            saveNickname();

        } else if (viewId == R.id.phoneTopMyAccountBack) {
            confirmExit();

        } else if (viewId == R.id.rl_importwx) {
            PassportStatistics.sendClick("psprt_nkic_wx", getPingbackPage());
            importWxInfo();
        }
    }

    private void importQqInfo() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        PassportManager.getSdkConfig().getThirdLoginApi().loginByQq(new QqLoginCallback(this));
    }

    /**
     * Handles the QQ login result: the Bundle supplies the nickname and the figureurl_qq_2 avatar
     * URL, which go through the same download, save and upload path as the WeChat import.
     */
    private static class QqLoginCallback implements ResponseCallback {

        /**
         * Weak, so a pending QQ login does not keep the fragment alive; each callback returns
         * early once the fragment has been collected.
         */
        private WeakReference<MultiEditInfoNameIconUI> uiRef;

        public QqLoginCallback(MultiEditInfoNameIconUI ui) {
            uiRef = new WeakReference<>(ui);
        }

        @Override
        public void onSuccess(Object o) {
            onQqLoginResult((Bundle) o);
        }

        @Override
        public void onError(Object e) {
            MultiEditInfoNameIconUI ui = uiRef.get();
            if (ui != null) {
                ui.activity.dismissLoadingBar();
            }
        }

        public void onQqLoginResult(final Bundle values) {
            final MultiEditInfoNameIconUI ui = uiRef.get();
            if (ui == null) {
                return;
            }
            // A null Bundle means no profile came back, so the loading bar shown by importQqInfo
            // is dismissed with an auth-error toast.
            if (values == null) {
                ui.activity.dismissLoadingBar();
                PassportManager.getUiDelegate().toast(ui.activity, R.string.psdk_auth_err);
                return;
            }
            String nickname = values.getString("nickname");
            String figureUrl2 = values.getString("figureurl_qq_2");

            ui.editHelper.nicknameInput.setText(nickname);
            // Puts the cursor at the end of the imported nickname.
            ui.editHelper.nicknameInput.setSelection(ui.editHelper.nicknameInput.length());

            PassportManager.getUiDelegate().loadImage(ui.activity, figureUrl2, true, new ImageLoader.ImageListener() {

                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    // The loading bar stays up here; uploadHandler dismisses it once
                    // AvatarUploader reports success or failure.
                    ui.qqAvatarPath = EditInfoUtils.newImageSavePath(ui.activity, ui.qqImgTempName);
                    BitmapUtils.saveBitmap(ui.qqAvatarPath, bitmap);
                    if (!PassportUtils.isEmpty(ui.qqAvatarPath)) {
                        AvatarUploader uploader = new AvatarUploader();
                        uploader.handler = ui.uploadHandler;
                        uploader.uploadAvatar(ui.qqAvatarPath, PassportAccountInfo.getAuthcookie());
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    ui.activity.dismissLoadingBar();
                    PassportManager.getUiDelegate().toast(ui.activity, R.string.psdk_auth_err);
                }
            });
        }
    }

    private void importWxInfo(){
        // Without an available network the import stops with a toast before WeChat is launched.
        boolean isWxNotAvailable = PassportUtils.getAvailableNetwork(activity) == null;
        if (isWxNotAvailable) {
            PassportManager.getUiDelegate().toast(activity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        // The login type is set before WeChat is launched; the authorization code comes back later
        // as a local broadcast handled by WxCodeReceiver.
        LoginManager.getInstance().setLoginType(LoginManager.LoginType.fromValue(2));
        new WeixinLoginHelper().launchRegPageInstallWx(activity);

        if (null == wxReceiver) {
            wxReceiver = new WxCodeReceiver();
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).registerReceiver(wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        }
    }

    private class WxCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent or a missing "code" extra ends with an auth-error toast and no
            // profile request.
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                if (wxCode != null) {
                    fetchWxUserInfo(wxCode);
                    return;
                }
            }
            PassportLog.log("MultiEditInfoNameIconUI", "intent is null or wxCode is null");
            PassportManager.getUiDelegate().toast(activity, R.string.psdk_auth_err);
        }
    }

    private void fetchWxUserInfo(String code) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        // Exchanges the WeChat code for a profile map with "icon" and "nickname" entries, then
        // applies both through applyIconAndNickname.
        ThirdPartyLogin.fetchUserProfile(code, new ResponseCallback() {

            @Override
            public void onSuccess(Object o) {
                handleWxInfo((HashMap<String, String>) o);
            }

            public void handleWxInfo(HashMap<String, String> userInfo) {
                // This loading bar is dismissed before applyIconAndNickname shows a new one for
                // the avatar download and upload.
                activity.dismissLoadingBar();

                if (userInfo != null) {
                    String avatarUrl = userInfo.get("icon");
                    String nickname = userInfo.get("nickname");
                    applyIconAndNickname(avatarUrl, nickname);
                } else {
                    // A null map is reported the same way as a network failure.
                    onError(null);
                }
            }

            @Override
            public void onError(Object o) {
                activity.dismissLoadingBar();
                PassportManager.getUiDelegate().toast(activity, activity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });
    }

    /**
     * Fills the nickname, downloads the avatar, saves it to wxAvatarPath and uploads it;
     * uploadHandler clears the loading bar when the upload reports back.
     */
    private void applyIconAndNickname(String url, String nickname) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        editHelper.nicknameInput.setText(nickname);
        editHelper.nicknameInput.setSelection(editHelper.nicknameInput.length());
        PassportManager.getUiDelegate().loadImage(activity, url, true, new ImageLoader.ImageListener() {

            @Override
            public void onLoaded(Bitmap bitmap, String url) {
                wxAvatarPath = EditInfoUtils.newImageSavePath(activity, wxImgTempName);
                BitmapUtils.saveBitmap(wxAvatarPath, bitmap);
                if (!PassportUtils.isEmpty(wxAvatarPath)) {
                    AvatarUploader uploader = new AvatarUploader();
                    uploader.handler = uploadHandler;
                    uploader.uploadAvatar(wxAvatarPath, PassportAccountInfo.getAuthcookie());
                }
            }

            @Override
            public void onFailed(int errorCode) {
                activity.dismissLoadingBar();
                PassportManager.getUiDelegate().toast(activity, activity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });
    }

    @Override
    public void onComplete() {
        activity.showLoginLoadingBar(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void onSuccess() {
        activity.dismissLoadingBar();
    }

    @Override
    public void onAvatarPathChanged(String filePath) {

    }

    @Override
    public void onNicknameInput(String nickname) {
        // Re-evaluates the save button each time the helper reports nickname input.
        updateSaveButton();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        editHelper.onActivityResultHandled(requestCode, resultCode, intent);
    }

    @Override
    public void updateSaveButton() {
        // Save is enabled only when an avatar upload has succeeded and the trimmed nickname is
        // non-empty, so a nickname of only spaces keeps it disabled.
        saveView.setEnabled(
                editHelper.isAvatarUploaded &&
                        !TextUtils.isEmpty(editHelper.nicknameInput.getText().toString().trim()));
    }

    public void confirmExit() {
        LoginHelper.hideSoftKeyboard(activity);
        // When the helper does not consume the back press, a confirmation dialog titled with the
        // stored phone, or an empty string if none, is shown. Confirming shows the
        // registration-success toast and finishes the activity; the other button has no listener.
        if (!editHelper.handleBack()) {
            String phone = PassportAccountInfo.getUserPhone() == null ? "" : PassportAccountInfo.getUserPhone();
            String dialogTitle = String.format(getString(R.string.psdk_multieditinfo_exit), phone);
            AccountDialogs.showTwoButtonDialog(activity, dialogTitle, getString(R.string.psdk_multieditinfo_exit_y), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportManager.getUiDelegate().toast(activity, R.string.psdk_phone_my_account_reg_success);
                    activity.finish();
                }
            }, getString(R.string.psdk_multieditinfo_exit_n), null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the helper's avatar state in the bundle that onCreateView later passes to the
        // helper's constructor.
        editHelper.saveAvatarState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginHelper.hideSoftKeyboard(activity);
        // Removes the helper's temp file and the QQ temp images, then unregisters the WeChat
        // receiver from the local broadcast manager.
        editHelper.clearTempFile();
        EditInfoUtils.clearTempImages(activity, qqImgTempName);
        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).unregisterReceiver(wxReceiver);
    }
}
