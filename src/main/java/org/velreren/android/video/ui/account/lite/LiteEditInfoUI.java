/*
 * Dialog where a user sets a nickname and an avatar, either by hand through AvatarEditHelper or
 * imported from QQ or Weixin when that app is installed. An import fetches a nickname and an
 * avatar URL, fills in the nickname, loads the image, saves it to a temp file and uploads it with
 * AvatarUploader; upload results come back to uploadHandler on the main thread. The save button
 * becomes enabled only after an avatar upload succeeds and the nickname is not blank. Saving sends
 * the nickname through PassportProfileApi.updateProfile and finishes the host on success.
 * onComplete and onSuccess disable and restore the save button around each request while showing
 * and hiding a loading bar.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Dialog;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportProfileApi;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.dialog.WeixinLoginHelper;
import org.velreren.android.video.ui.account.editinfo.AvatarEditCallback;
import org.velreren.android.video.ui.account.editinfo.AvatarEditHelper;
import org.velreren.android.video.ui.account.editinfo.AvatarUploader;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.utils.BitmapUtils;

public class LiteEditInfoUI extends LiteBaseFragment implements AvatarEditCallback {

    public static void launch(FragmentActivity activity) {
        // The fixed tag goes to the base show, which adds the fragment only when it is not already
        // added.
        new LiteEditInfoUI().show(activity.getSupportFragmentManager(), "LiteEditInfoUI");
    }

    /**
     * Base names for temp avatar files built by EditInfoUtils.newImageSavePath; the QQ one is
     * cleared in onDestroyView.
     */
    private String qqTempName = "qqImgTemp";
    private String wxTempName = "wxImgTemp";

    private AvatarEditHelper viewHolder;
    protected View contentView;
    protected View saveButton;

    protected View createContentView() {
        return View.inflate(activity, R.layout.psdk_lite_edit_info, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        // The fragment is passed both as host and as AvatarEditCallback. The avatar and nickname
        // views are set on the helper before initViews uses them.
        viewHolder = new AvatarEditHelper(activity, this, this, contentView, savedInstanceState);
        viewHolder.avatarView = (PDraweeView) contentView.findViewById(R.id.iv_avatar);
        viewHolder.nicknameInput = (EditText) contentView.findViewById(R.id.et_nickname);
        viewHolder.initViews();
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportStatistics.sendClick("psprt_icon", getPingbackTag());
                viewHolder.showPopupMenu();
            }
        });
        viewHolder.nicknameInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PassportStatistics.sendClick("psprt_nkname", getPingbackTag());
            }
        });
        saveButton = contentView.findViewById(R.id.rl_btl);
        saveButton.setOnClickListener(saveClickListener);
        // Starts disabled; updateSaveButton enables it once an avatar is uploaded and the nickname is not
        // blank.
        saveButton.setEnabled(false);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportStatistics.sendClick("psprt_close", getPingbackTag());
                hideKeyboard(viewHolder.nicknameInput);
                // Finishing the host also sends the LITE_FINISH broadcast and marks the activity
                // finished, which onDetach checks.
                activity.finish();
            }
        });
        // The QQ import row is shown only when the QQ app is installed; otherwise it is hidden and
        // gets no listener.
        if (PassportManager.getComponent().getThirdPartyAuth().isQqInstalled(activity)) {
            contentView.findViewById(R.id.rl_importqq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportStatistics.sendClick("psprt_nkic_qq", getPingbackTag());
                    importFromQq();
                }
            });
        } else {
            contentView.findViewById(R.id.rl_importqq).setVisibility(View.GONE);
        }

        // 判断微信是否安装，若安装则显示微信头像昵称导入的按钮
        String wxAppId = PassportManager.getComponent().getThirdPartyAuth().getWxAppId();
        // The WeChat API object is created and registered each time the dialog is built, only to
        // check whether the app is installed for the import row.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        wxApi.registerApp(wxAppId);
        boolean notInstalled = !wxApi.isWXAppInstalled();
        if (notInstalled) {
            contentView.findViewById(R.id.rl_importwx).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rl_importwx).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.rl_importwx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importFromWeixin();
                }
            });
        }
        ThemeUtil.applyTheme(contentView);
        sendPingback();
        return createDialog(contentView);
    }

    /**
     * 注册微信登录的广播接收者
     */
    private WxCodeReceiver wxReceiver;

    /**
     * 从微信导入头像和昵称
     */
    private void importFromWeixin() {
        // A null network info is treated as offline: only a toast is shown and no authorization
        // starts.
        if (PassportUtils.getNetworkInfo(activity) == null) {
            PassportManager.getUiService().showToast(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            // 微信授权页面,通过广播获取授权码.
            LoginManager.getInstance().setLoginType(LoginManager.LoginType.fromCode(2));
            WeixinLoginHelper weixinLoginHelper = new WeixinLoginHelper();
            weixinLoginHelper.launchAuthPage(activity);
            // The receiver is created and registered once per fragment, so later taps reuse it. It
            // is registered on the LocalBroadcastManager of the passport context, the same one
            // onDestroyView unregisters from.
            if (wxReceiver == null) {
                wxReceiver = new WxCodeReceiver();
                LocalBroadcastManager.getInstance(PassportManager.getContext())
                        .registerReceiver(wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
            }
        }
    }

    /**
     * 处理微信code的广播接收者
     */
    private class WxCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wxCode = null;
            // A missing intent or missing "code" extra ends with a log line and an authorization
            // error toast instead of a profile fetch.
            if (intent != null && (wxCode = intent.getStringExtra("code")) != null) {
                loadWeixinUserInfo(wxCode);
                return;
            }
            PassportLog.log("LiteEditInfoUI", "intent is null or wxCode is null");
            PassportManager.getUiService().showToast(activity, R.string.psdk_auth_err);
        }
    }

    /**
     * 加载微信用户信息
     */
    private void loadWeixinUserInfo(String wxCode) {
        // Each callback path dismisses this bar: onFailure directly, and handleUserInfo before
        // applyNicknameAndAvatar shows it again.
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        ThirdPartyLogin.fetchUserProfile(wxCode, new ResponseCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data) {
                handleUserInfo(data);
            }

            @Override
            public void onFailure(Object data) {
                activity.dismissLoadingBar();
                PassportManager.getUiService().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }

            private void handleUserInfo(HashMap<String, String> data) {
                activity.dismissLoadingBar();
                if (data != null) {
                    String avatarUrl = data.get("icon");
                    String nickname = data.get("nickname");
                    applyNicknameAndAvatar(avatarUrl, nickname);
                } else {
                    // A null result map is handled exactly like a network failure.
                    onFailure(null);
                }
            }
        });
    }

    private String avatarPath;

    /**
     * 加载微信头像并上传,导入到编辑界面.
     *
     * @param avatarUrl 头像链接
     * @param nickname  昵称
     */
    private void applyNicknameAndAvatar(String avatarUrl, String nickname) {
        // The bar stays up until uploadHandler handles the upload result or the image load fails.
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        viewHolder.nicknameInput.setText(nickname);
        viewHolder.nicknameInput.setSelection(viewHolder.nicknameInput.length());
        PassportManager.getUiService().loadImage(activity, avatarUrl, true, new ImageLoader.ImageListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String url) {
                // The downloaded bitmap is written to a temp path under wxTempName, and an upload
                // starts only when a path came back.
                avatarPath = EditInfoUtils.newImageSavePath(activity, wxTempName);
                BitmapUtils.saveBitmap(avatarPath, bitmap);
                if (!PassportUtils.isEmptyString(avatarPath)) {
                    // 上传
                    AvatarUploader uploader = new AvatarUploader();
                    uploader.handler = uploadHandler;
                    // Uploaded with the current account cookie; the result arrives as a message on
                    // uploadHandler.
                    uploader.uploadAvatar(avatarPath, PassportAccountInfo.getCookie());
                }
            }

            @Override
            public void onLoadFailed(int failedCode) {
                activity.dismissLoadingBar();
                PassportManager.getUiService().showToast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private String qqAvatarPath;

    private void importFromQq() {
        // Disables the save button and shows the saving bar before the QQ login starts; every
        // callback path ends with ui.onSuccess.
        onComplete();
        PassportManager.getComponent().getThirdPartyAuth()
                .loginByQq(new QqLoginCallback(this));
    }

    /**
     * Static, holding the fragment only through a weak reference, so a pending QQ login does not
     * keep the dialog alive. If the fragment has been collected, results are dropped.
     */
    private static class QqLoginCallback implements ResponseCallback<Bundle> {
        private WeakReference<LiteEditInfoUI> activityRef;

        public QqLoginCallback(LiteEditInfoUI activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Bundle data) {
            handleQqLogin(data);
        }

        @Override
        public void onFailure(Object data) {
            // A failed QQ login only clears the loading state, without a toast.
            final LiteEditInfoUI ui = activityRef.get();
            if (ui != null) {
                ui.onSuccess();
            }
        }

        public void handleQqLogin(Bundle data) {
            final LiteEditInfoUI ui = activityRef.get();
            if (ui != null) {
                // A null bundle restores the save button, hides the bar and shows an authorization
                // error.
                if (data == null) {
                    ui.onSuccess();
                    PassportManager.getUiService().showToast(ui.activity, R.string.psdk_auth_err);
                    return;
                }
                String nickname = data.getString("nickname");
                // The avatar URL is read from the figureurl_qq_2 key of the login bundle.
                String avatarUrl = data.getString("figureurl_qq_2");
                ui.viewHolder.nicknameInput.setText(nickname);
                ui.viewHolder.nicknameInput.setSelection(ui.viewHolder.nicknameInput.length());
                PassportManager.getUiService().loadImage(ui.activity, avatarUrl, true,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, String url) {
                                // The same path as the Weixin import, but the file goes under
                                // qqTempName into qqAvatarPath, so onDestroyView's clearTempImages
                                // for qqTempName can remove it.
                                ui.qqAvatarPath = EditInfoUtils.newImageSavePath(ui.activity, ui.qqTempName);
                                BitmapUtils.saveBitmap(ui.qqAvatarPath, bitmap);
                                if (!PassportUtils.isEmptyString(ui.qqAvatarPath)) {
                                    //上传
                                    AvatarUploader uploader = new AvatarUploader();
                                    uploader.handler = ui.uploadHandler;
                                    uploader.uploadAvatar(ui.qqAvatarPath, PassportAccountInfo.getCookie());
                                }
                            }

                            @Override
                            public void onLoadFailed(int failedCode) {
                                // An avatar that cannot be loaded ends the request and shows an
                                // authorization error; the nickname already filled in stays.
                                ui.onSuccess();
                                PassportManager.getUiService().showToast(ui.activity, R.string.psdk_auth_err);
                            }
                        });
            }
        }
    }

    protected void sendPingback() {
        PassportStatistics.sendShow(getPingbackTag());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This toast is shown every time the dialog's view is destroyed, whatever way it closed.
        PassportManager.getUiService().showToast(activity, R.string.psdk_phone_my_account_reg_success);
        // Removes the helper's temp files and the QQ temp images before the view goes.
        viewHolder.clearTempFile();
        EditInfoUtils.clearTempImages(activity, qqTempName);
        LocalBroadcastManager.getInstance(PassportManager.getContext()).unregisterReceiver(wxReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dialog closed without going through the host's finish, for example with back, still
        // closes the host; the finished flag stops a second finish.
        if (!activity.finished) {
            activity.finish();
        }
    }

    /**
     * Runs on the main looper, so upload results can touch views. what == 1 carries the new avatar
     * URL in obj; what == 2 carries an optional error string.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Returns when no host was attached, since every branch needs the activity.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Marks the avatar as uploaded so that updateSaveButton below can enable
                    // saving.
                    viewHolder.isAvatarUploaded = true;
                    onSuccess();
                    PassportManager.getUiService().showToast(activity, R.string.psdk_tips_upload_avator_success);
                    String url = (String) msg.obj;
                    UserInfo info = PassportManager.getUserInfo();
                    // The new icon URL is written into the stored user detail when one exists; the
                    // user info is saved either way.
                    if (info.getUserDetail() != null) {
                        info.getUserDetail().icon = url;
                    }
                    PassportManager.saveUserInfo(info);
                    viewHolder.avatarView.setImageURI(Uri.parse(url));
                    updateSaveButton();
                    break;
                case 2:
                    onSuccess();
                    // For a "P00181"-prefixed message, the text after the first '#' is shown in a
                    // dialog: "P00181#abc" shows "abc". Without a '#', indexOf gives -1 and
                    // substring(0) shows the whole string.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String message = (String) msg.obj;
                        int index = message.indexOf("#");
                        message = message.substring(index + 1);
                        AccountDialogs.showDismissDialog(activity, message, null);
                    } else {
                        PassportManager.getUiService().showToast(activity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PassportStatistics.sendClick("psprt_nkic_ok", getPingbackTag());
            final String nickname = viewHolder.nicknameInput.getText().toString();
            // Counts UTF-16 chars, 4 to 30 inclusive: a 3-char nickname is rejected with a toast
            // and no request is sent.
            int length = nickname.length();
            boolean nicknameIsOk = true;
            if (length < 4 || length > 30) {
                nicknameIsOk = false;
                PassportManager.getUiService().showToast(activity, "昵称不合法，昵称必须是4~30位字符");
            }
            if (nicknameIsOk) {
                onComplete();
                // Only the nickname is filled; the other ten profile fields go as empty strings.
                PassportProfileApi.updateProfile(nickname, "", "", "", "", "", "", "", "", "", "",
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            handleSaveResult(data);
                        }

                        @Override
                        public void onFailure(Object data) {
                            // Results that arrive after the dialog has been removed are ignored.
                            if (isAdded()) {
                                LiteEditInfoUI.this.onSuccess();
                                PassportManager.getUiService().showToast(activity, R.string.psdk_tips_network_fail_and_try);
                            }
                        }

                        public void handleSaveResult(String data) {
                            if (!isAdded()) {
                                return;
                            }
                            LiteEditInfoUI.this.onSuccess();
                            // Only the exact reply "success" counts as saved; it updates the
                            // stored nickname and closes the host.
                            if (!TextUtils.isEmpty(data) && data.equals("success")) {
                                viewHolder.isEditable = true;

                                UserInfo info = PassportManager.getUserInfo();
                                info.getUserDetail().nickname = nickname;
                                PassportManager.saveUserInfo(info);

                                // 设置昵称成功
                                PassportManager.getUiService().showToast(activity, "保存成功");
                                activity.finish();
                            } else if (data.startsWith("P00181")) {
                                String message = data;
                                int index = message.indexOf("#");
                                message = message.substring(index + 1);
                                AccountDialogs.showDismissDialog(activity, message, null);
                            } else {
                                // 设置昵称失败
                                PassportManager.getUiService().showToast(activity, "保存失败");
                            }
                        }
                    });
            }
        }
    };

    @Override
    public void onComplete() {
        // setClickable(false) blocks repeated taps while a request runs. onSuccess makes the
        // button clickable again, because setting a click listener also sets the view clickable.
        saveButton.setClickable(false);
        activity.showLoginLoadingBar(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void onSuccess() {
        saveButton.setOnClickListener(saveClickListener);
        // The dismiss is paired with the bar shown in onComplete or by the import flows.
        activity.dismissLoadingBar();
    }

    @Override
    public void updateSaveButton() {
        // Both conditions must hold: an avatar uploaded in this dialog and a nickname that is not
        // blank after trimming.
        saveButton.setEnabled((viewHolder.isAvatarUploaded
                && !TextUtils.isEmpty(viewHolder.nicknameInput.getText().toString().trim())));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onAvatarPathChanged(String path) {

    }

    @Override
    public void onNicknameInput(String nickname) {
        // Every nickname change rechecks the save button state.
        updateSaveButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so AvatarEditHelper can finish the requests it started.
        viewHolder.onActivityResultHandled(requestCode, resultCode, data);
    }

    protected String getPingbackTag() {
        // The same tag goes on every show and click pingback from this dialog; subclasses can
        // override it.
        return "psprt_embed_nkic";
    }
}
