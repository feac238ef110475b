/*
 * Drives avatar replacement and nickname input for an account edit page. A tap opens a full-screen
 * popup. Each choice checks a runtime permission, then starts the camera or an image picker
 * through the fragment with a request code that the host must pass back to
 * onActivityResultHandled. Camera shots and picked files go to the system crop activity, whose
 * output at avatarPath is downsampled, compressed and uploaded on a serial background executor.
 * Upload results arrive on the main-looper uiHandler, which updates the stored user, the avatar
 * view and the AvatarEditCallback; avatarPath and shouldCleanTemp carry state across these steps
 * and across page recreation.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.AccountDialogs;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.basecore.utils.BitmapUtils;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.video.module.icommunication.ModuleManager;

public class AvatarEditHelper implements View.OnClickListener {

    /**
     * Read only by handleBack; together with isAvatarUploaded it lets the back key finish the
     * activity.
     */
    public boolean isEditable;
    /**
     * Created lazily by showPopupMenu and set back to null after a menu choice, so the next show
     * inflates a new one.
     */
    public PopupWindow avatarPopupWindow;
    /**
     * Set on the main thread when an upload-success message arrives.
     */
    public boolean isAvatarUploaded;
    /**
     * avatarView and nicknameInput must be assigned by the host before initViews, which
     * dereferences both; the constructor does not set them.
     */
    public PDraweeView avatarView;
    public EditText nicknameInput;
    /**
     * KITKAT is API 19. This flag picks between the legacy crop-in-picker flow and the document
     * picker flow, and decides whether cropImage fixes the output size.
     */
    private final static boolean isKitKatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private AccountBaseActivity activity;
    private Fragment fragment;
    private AvatarEditCallback callback;
    private View anchorView;
    /**
     * Path of the newest temp image. It is reassigned by openImageSource and cropImage, restored
     * from saved state, and read by the background upload task.
     */
    private String avatarPath;
    /**
     * Cleared by saveAvatarState so temp images survive a recreation; the constructor sets it back
     * to true for the new instance.
     */
    private boolean shouldCleanTemp = true;
    /**
     * Name of the temp subdirectory that newImageSavePath writes into and clearTempFile empties.
     */
    private String tempFileName = "EditPersonalTemp";

    public AvatarEditHelper(AccountBaseActivity activity, Fragment fragment, AvatarEditCallback callback, View anchorView, Bundle saveInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
        this.anchorView = anchorView;
        if (saveInstanceState != null) {
            // Restores the path written by saveAvatarState under the same key, so a crop result
            // that arrives after recreation still finds its output file.
            avatarPath = saveInstanceState.getString("mAvatarPath");
        }
        shouldCleanTemp = true;
    }

    public void initViews() {
        // Shows the default head icon until an upload succeeds and setAvatarUrl replaces it.
        avatarView.setImageResource(R.drawable.psdk_edit_head_icon);
        nicknameInput.addTextChangedListener(new NicknameWatcher());
        nicknameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Places the cursor after any existing text.
        nicknameInput.setSelection(nicknameInput.getText().length());
    }

    @Override
    public void onClick(View view) {
        final int resId = view.getId();
        // The root covers the whole popup, so a tap outside the two choices only dismisses it and
        // keeps the instance for reuse.
        if (resId == R.id.avatar_root_layout) {
            if (avatarPopupWindow != null) {
                avatarPopupWindow.dismiss();
            }

        } else if (resId == R.id.avatar_popup_menu_choice_one) {
            // 拍照
            if (avatarPopupWindow != null && avatarPopupWindow.isShowing()) {
                avatarPopupWindow.dismiss();
                avatarPopupWindow = null;
            }
            // Request codes 1 and 3 are passed to checkPermission as given. The client permission
            // callback hears every outcome, and the camera or picker opens only when permission is
            // granted.
            activity.checkPermission(Manifest.permission.CAMERA, 1, new AccountBaseActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean isGranted, boolean isNeverAskAgain) {
                    PassportManager.getClientCallback().getPermissionCallback().onCameraPermissionResult(activity, isGranted, isNeverAskAgain);
                    if (isGranted) {
                        openImageSource(0);
                    }
                }

                @Override
                public void onPermissionDenied(boolean grantedPartial, boolean neverAsk) {
                    PassportManager.getClientCallback().getPermissionCallback().onCameraPermissionDenied(activity, grantedPartial, neverAsk);
                }
            });
        } else if (resId == R.id.avatar_popup_menu_choice_two) {
            // 选择相册
            if (avatarPopupWindow != null && avatarPopupWindow.isShowing()) {
                avatarPopupWindow.dismiss();
                avatarPopupWindow = null;
            }
            activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, new AccountBaseActivity.PermissionCallback() {
                @Override
                public void onPermissionResult(String permission, boolean isGranted, boolean isNeverAskAgain) {
                    PassportManager.getClientCallback().getPermissionCallback().onStoragePermissionResult(activity, isGranted, isNeverAskAgain);
                    if (isGranted) {
                        openImageSource(1);
                    }
                }

                @Override
                public void onPermissionDenied(boolean grantedPartial, boolean neverAsk) {
                    PassportManager.getClientCallback().getPermissionCallback().onStoragePermissionDenied(activity, grantedPartial, neverAsk);
                }
            });

        }
    }

    /**
     * 打开图库
     *
     * @param mode 0：拍照，1：打开相册
     */
    private void openImageSource(int mode) {
        // A fresh timestamped path is taken on each call; the camera writes to it, and the legacy
        // picker is given it as its crop output.
        avatarPath = EditInfoUtils.newImageSavePath(activity, tempFileName);
        Uri imageUri = FileUtils.getFileUri(activity, avatarPath);
        switch (mode) {
            // Any non-empty file already at the path is deleted first, so a stale image cannot
            // pass the hasPictureFile check in onActivityResultHandled. The capture writes to
            // imageUri under request code 0.
            case 0: {
                // 删除上一次文件
                if (imageUri != null && EditInfoUtils.hasPictureFile(imageUri))
                    new File(imageUri.getPath()).delete();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    fragment.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileUtils.grantUriPermissions(activity, intent, imageUri);
                return;
            }
            case 1: {
                // Before KitKat the picker itself is asked to crop to a 1:1, 300 by 300 JPEG
                // written to imageUri. The result returns as request code 1 and is uploaded with
                // no separate crop step.
                if (!isKitKatOrAbove) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", false);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        fragment.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        PassportLog.log("EditNameIconViewHolder", e.toString());
                    }
                } else {
                    // From KitKat on, the picker only returns a content URI under request code 5;
                    // onActivityResultHandled resolves it to a file and crops a copy.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        fragment.startActivityForResult(intent, 5);
                    } catch (Exception e) {
                        PassportLog.log("EditNameIconViewHolder", e.toString());
                    }
                }
            }
            // Case 1 falls through to here, so both of its paths end by returning.
            default:
                return;
        }
    }

    /**
     * Must be called from the host fragment's onActivityResult. Codes: 0 camera, 1 legacy
     * pick-and-crop, 2 crop, 5 document pick. imageUri is rebuilt from avatarPath, which by then
     * names the output the started activity was asked to fill. A camera return with a non-empty
     * file goes to crop whatever the result code; any other non-OK result reports onCancel.
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        Uri imageUri = FileUtils.getFileUri(activity, avatarPath);
        // 拍照返回
        if (requestCode == 0 && EditInfoUtils.hasPictureFile(imageUri))
            cropImage(imageUri);
            // 从相册/裁剪返回
        else if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                // Reached only when the camera returned OK but no non-empty file was found at
                // avatarPath; the EXIF orientation is reset to normal before cropping.
                case 0:
                    EditInfoUtils.resetOrientation(avatarPath);
                    cropImage(imageUri);
                    break;
                // The legacy picker has already cropped into avatarPath. The serial executor runs
                // these jobs one at a time off the main thread: decode downsampled, compress,
                // write back over avatarPath, recycle. uploadAvatar runs even if decoding gave
                // null.
                case 1:
                    if (imageUri != null) {
                        // Lets the host refresh its save button before the background work starts.
                        callback.updateSaveButton();
                        // 后台压缩并上传头像
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity != null) {
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.compressToLimit(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        // uploadAvatar runs on this background thread; only the
                                        // results are posted to the main looper.
                                        uploadAvatar();
                                    }
                                } catch (Throwable throwable) {
                                    // Catches Throwable, so errors such as OutOfMemoryError from
                                    // decoding are logged here too; the crop branch below catches
                                    // only Exception.
                                    PassportLog.log("EditNameIconViewHolder", throwable.toString());
                                }
                            }
                        });
                    }
                    break;
                // The crop output at avatarPath, set by cropImage, goes through the same
                // compress-and-upload job as case 1.
                case 2:
                    if (imageUri != null) {
                        callback.updateSaveButton();
                        // 后台压缩并上传头像
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity != null) {
                                        Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            BitmapUtils.compressToLimit(bitmap);
                                            BitmapUtils.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }
                                        uploadAvatar();
                                    }
                                } catch (Exception e) {
                                    PassportLog.log("EditNameIconViewHolder", e.toString());
                                }
                            }
                        });
                    }
                    break;
                case 5: {
                    if (data != null) {
                        //4.4及以上
                        String Path = EditInfoUtils.getDocumentImagePath(activity.getContentResolver(), data.getData());
                        if (PassportUtils.isEmpty(Path)) {
                            //到低版本兼容
                            Path = EditInfoUtils.getPathFromUri(activity.getContentResolver(), data.getData());
                        }

                        if (!PassportUtils.isEmpty(Path)) {
                            // The source file is copied into the temp directory so the crop works
                            // on a private copy; cropImage then picks another new path for its
                            // output.
                            File file = new File(Path);
                            FileInputStream fis = null;
                            if (file.exists()) {
                                try {
                                    fis = new FileInputStream(file);
                                    String tempPath = EditInfoUtils.newImageSavePath(activity, tempFileName);
                                    // copyStreamToFile also closes fis before the finally block
                                    // below runs.
                                    EditInfoUtils.copyStreamToFile(tempPath, fis);
                                    cropImage(FileUtils.getFileUri(activity, tempPath));

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fis != null) {
                                        try {
                                            fis.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        }
                    }
                    break;
                }
            }
        else
            callback.onCancel();
    }


    /**
     * Called on the executor thread. The uploader is given uiHandler so its messages are handled
     * on the main thread. The auth cookie comes from the UserInfo the passport module returns for
     * the exBean obtained with 101.
     */
    private void uploadAvatar() {
        if (avatarPath != null && !PassportUtils.isEmpty(avatarPath)) {
            AvatarUploader uploader = new AvatarUploader();
            uploader.handler = uiHandler;
            if (!PassportUtils.isEmpty(avatarPath)) {
                UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(101));
                uploader.uploadAvatar(avatarPath, userInfo.getLoginResponse().authcookie);
            }
        }
    }


    /**
     * 裁剪图片方法实现
     *
     * @param uri 待裁剪图片地址
     */
    private void cropImage(Uri uri) {
        // Builds the system crop intent for a square crop of uri, written as JPEG to a new path in
        // avatarPath. The result returns as request code 2. On KitKat and later the size is fixed
        // at 200 by 200.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (isKitKatOrAbove) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // avatarPath is replaced before the null check, so it names the intended output even when
        // the crop is not started.
        avatarPath = EditInfoUtils.newImageSavePath(activity, tempFileName);
        Uri imageUri = FileUtils.getFileUri(activity, avatarPath);
        // A null file URI ends the crop with a toast and starts nothing, so no result will arrive.
        if (imageUri == null) {
            PassportManager.getToastHelper().showToast(activity, "请插入内存卡后重试");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, 2);
        } catch (Exception e) {
            PassportLog.log("EditNameIconViewHolder", e.toString());
        }
        FileUtils.grantUriPermissions(activity, intent, imageUri);
    }

    /**
     * Stores urlPath as the icon of the current user's login response, skipped when that response
     * is null. It then saves the user back and shows the image. Called on the main thread by
     * uiHandler after a successful upload.
     */
    public void setAvatarUrl(String urlPath) {
        UserInfo userInfo = PassportManager.getCurrentUser();

        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = urlPath;
        }
        PassportManager.setCurrentUser(userInfo);
        avatarView.setImageURI(Uri.parse(urlPath));
    }

    public void showPopupMenu() {
        if (avatarPopupWindow == null) {
            View view =
                    LayoutInflater.from(activity).inflate(
                            R.layout.psdk_avatar_modify_popup_menu_layout,
                            null);
            // -1 is MATCH_PARENT for both sizes, so the popup fills the window and its root
            // catches taps outside the choices.
            avatarPopupWindow = new PopupWindow(view, -1, -1);
            view.findViewById(R.id.avatar_popup_menu_choice_one).setOnClickListener(this);
            view.findViewById(R.id.avatar_popup_menu_choice_two).setOnClickListener(this);
            view.findViewById(R.id.avatar_root_layout).setOnClickListener(this);
        }
        // Shown centered over anchorView each time, reusing the popup if it still exists.
        avatarPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * 保存头像路径，供页面重建时恢复，并保留临时文件
     *
     * @param bundle 保存状态用的 Bundle
     */
    public void saveAvatarState(Bundle bundle) {
        // The key must match the one the constructor reads back.
        bundle.putString("mAvatarPath", avatarPath);
        shouldCleanTemp = false;
    }

    /**
     * Deletes every file in the temp directory unless saveAvatarState ran since construction, so a
     * page being recreated keeps the images its restored avatarPath points to.
     */
    public void clearTempFile() {
        if (shouldCleanTemp) {
            EditInfoUtils.clearTempImages(activity, tempFileName);
        }
    }

    /**
     * 处理返回键事件
     * @return 是否已处理
     */
    public boolean handleBack() {
        // An open popup takes the back key first. Otherwise, after an upload on an editable page,
        // back closes the whole activity; false lets the host run its own back handling.
        if (avatarPopupWindow != null && avatarPopupWindow.isShowing()) {
            avatarPopupWindow.dismiss();
            return true;

        } else if (isEditable && isAvatarUploaded) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Forwards each edit to the callback unless the text exceeds 30 bytes.
     */
    private class NicknameWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String nickname = nicknameInput.getText().toString();
            // Counts bytes in the platform default charset, UTF-8 on Android, so 11 Chinese
            // characters (33 bytes) already exceed the limit. The lower bound of 4 is not checked
            // here, and an over-long value is never forwarded.
            if (nickname.getBytes().length > 30) {
                PassportManager.getToastHelper().showToast(activity, "昵称必须是4~30位字符串");
            } else {
                callback.onNicknameInput(nickname);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Main-looper handler for upload results: what 1 carries the new image URL in obj, what 2
     * carries an error string. Messages are ignored while activity is null.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // UI线程部分
            if (activity != null) {
                switch (msg.what) {
                    // 上传成功
                    case 1:
                        isAvatarUploaded = true;
                        // onSuccess is called for both outcomes, before any toast or dialog.
                        callback.onSuccess();
                        PassportManager.getToastHelper().showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                        String urlPath = (String) msg.obj;
                        callback.onAvatarPathChanged(urlPath);
                        // onComplete fires only for a non-empty URL, while setAvatarUrl runs in
                        // both cases.
                        if (!PassportUtils.isEmpty(urlPath))
                            callback.onComplete();
                        setAvatarUrl(urlPath);
                        break;
                    // 上传失败
                    case 2:
                        callback.onSuccess();
                        // Errors starting with P00181 show the text after the first '#' in a
                        // dialog, so "P00181#msg" shows "msg". With no '#', indexOf gives -1 and
                        // substring(0) keeps the whole string. Other failures show a generic
                        // toast.
                        if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                            String msgStr = (String) msg.obj;
                            int index = msgStr.indexOf("#");
                            msgStr = msgStr.substring(index + 1);
                            AccountDialogs.showDismissDialog(activity, msgStr, null);
                        } else {
                            PassportManager.getToastHelper().showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                }
            }

        }
    };
}
