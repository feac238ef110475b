/*
 * Static helpers that the login and account screens call to read passport state and to launch
 * pages. The login checks build on isLoggedIn, which needs both a non-empty session token and the
 * passport's logged-in flag, and then add one server switch or the device record from
 * MdeviceManager. The launchers build Intents: those started from PassportManager's context or
 * from an arbitrary Context add NEW_TASK. The captcha and slide pages use startActivityForResult,
 * so the caller gets the result under its own request code. Web page URLs carry account data taken
 * from the passport and fingerprint modules.
 */
package org.velreren.android.video.ui.account.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.mdevice.MdeviceSwitches;
import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.net.URLEncoder;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.LogoutDialog;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.CommunicationCallback;
import org.velreren.video.module.icommunication.ModuleManager;

public class LoginHelper {
    public static boolean canUseQuickLogin() {
        boolean canUse = false;
        // Three login action values rule out quick login before the password flag is read.
        if (LoginManager.getInstance().getLoginAction() == 7 || LoginManager.getInstance().getLoginAction() == 17 || LoginManager.getInstance().getLoginAction() == 30) {
            return false;
        }
        // pwdSet "1" or "2" allows quick login; any other value, including null, falls through to
        // false.
        String pwdSet = PassportManager.getUserInfo().getLoginResponse().pwdSet;
        if ("1".equals(pwdSet) || "2".equals(pwdSet)) {
            return true;
        }
        return canUse;
    }


    /**
     * Passes the action id, login type and toast flag as extras. NEW_TASK lets the activity start
     * from a non-Activity context, and setFlags replaces any flags already on the Intent.
     */
    public static void startPhoneAccount(Context context, int actionId, boolean toastLoginFailed, int loginType) {
        Intent intent = new Intent();
        intent.setClass(context, PhoneAccountActivity.class);
        intent.putExtra("actionid", actionId);
        intent.putExtra("loginType", loginType);
        intent.putExtra("toastLoginFailed", toastLoginFailed);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true only if at least one of two package names is installed and the API level is
     * above 14. A missing package throws NameNotFoundException, which leaves the flag unchanged,
     * so the second lookup cannot clear a hit from the first.
     */
    public static boolean isFacebookInstalled(Context context) {
        boolean isInstall = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            packageManager.getPackageInfo("com.facebook.wakizashi", 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e2) {
        }
        if (Build.VERSION.SDK_INT <= 14 || !isInstall) {
            return false;
        }
        return true;
    }

    /**
     * Always false, so any caller that gates third-party login on this hides that option.
     */
    public static boolean isSnsAvailable(Context context) {
        return false;
    }


    public static void showSoftKeyboard(View view, Activity activity) {
        // Focus is requested first so that getCurrentFocus returns this view when the keyboard is
        // shown. With a null activity or no focused view, nothing is shown.
        view.requestFocus();
        if (!(activity == null || activity.getCurrentFocus() == null)) {
            ((InputMethodManager) activity.getSystemService("input_method")).showSoftInput(activity.getCurrentFocus(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Uses the focused view's window token, so nothing is hidden when there is no activity or
        // no focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isLoggedIn() {
        // Both parts must hold: a stored token with the flag off, or the flag on with an empty or
        // null token, counts as logged out.
        return !TextUtils.isEmpty(PassportManager.getSessionInfo().getToken()) && PassportManager.getFlags().isPassportLoggedIn();
    }

    /**
     * This check and the next two each add one switch on top of isLoggedIn, read from the
     * PassportManager flags rather than from MdeviceSwitches.
     */
    public static boolean isLoggedInWithEditPhone() {
        return isLoggedIn() && PassportManager.getFlags().isEditPhoneOpen();
    }

    public static boolean isLoggedInWithMasterDevice() {
        return isLoggedIn() && PassportManager.getFlags().isMasterDeviceOpen();
    }

    public static boolean isLoggedInWithAccountProtect() {
        return isLoggedIn() && PassportManager.getFlags().isAccountProtectOpen();
    }

    public static boolean isMasterDeviceLoggedIn() {
        // The device info is null-checked before its status is read; with no record this returns
        // false even when logged in with the switch on.
        if (MdeviceManager.getInstance().getMdeviceInfo() != null) {
            return isLoggedInWithMasterDevice() && 1 == MdeviceManager.getInstance().getMdeviceInfo().status;
        } else {
            return false;
        }
    }

    /**
     * Same as isMasterDeviceLoggedIn, but gated on the account-protect switch instead of the
     * master-device switch.
     */
    public static boolean isMasterDeviceLoggedInWithAccountProtect() {
        if (MdeviceManager.getInstance().getMdeviceInfo() != null) {
            return isLoggedInWithAccountProtect() && 1 == MdeviceManager.getInstance().getMdeviceInfo().status;
        } else {
            return false;
        }
    }

    public static boolean isAppealSysOpen() {
        return PassportManager.getFlags().isAppealSysOpen();
    }

    public static boolean isHostSmsLoginDefault() {
        return PassportManager.getFlags().isSmsLoginDefault();
    }

    /**
     * Maps a login type to a string resource through chained comparisons. Type 15 gives
     * psdk_once_login, and any unlisted type, such as 0, falls back to the same resource as type
     * 1.
     */
    public static int getSnsTitleRes(int loginType) {
        return loginType == 22 ? R.string.psdk_sns_title_huawei : loginType == 28 ? R.string.psdk_sns_title_facebook : loginType == 2 ? R.string.psdk_sns_title_weibo : loginType == 5 ? R.string.psdk_sns_title_zfb : loginType == 4 ? R.string.psdk_sns_title_qq : loginType == 30 ? R.string.psdk_sns_title_xiaomi : loginType == 1 ? R.string.psdk_sns_title_baidu : loginType == 32 ? R.string.psdk_sns_title_google : loginType == 15 ? R.string.psdk_once_login : R.string.psdk_sns_title_baidu;
    }


    /**
     * Starts a VIEW intent from PassportManager's context, which needs NEW_TASK. Any exception,
     * such as no app being able to open the URL, is only printed, so callers get no sign of
     * failure.
     */
    public static void openUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportManager.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Asks the passport client to run the "transition" action, passed as the "action" key of a
     * Bundle.
     */
    public static void sendTransitionAction() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "transition");
        PassportManager.getClient().startAction(bundle);
    }

    public static void startVerificationDialog(int which, String msg) {
        Context context = PassportManager.getContext();
        Intent intent = new Intent();
        // The activity is named by a string, so a renamed class fails only at runtime; "which" and
        // "msg" are passed through without being read here.
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which", which);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showLogoutDialog(Context context, final CommunicationCallback cb) {
        // The dialog is shown only when context is a FragmentActivity; otherwise nothing happens
        // and cb is never called. The logout button reports to cb with a null result.
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            LogoutDialog dialog = new LogoutDialog();
            dialog.setOnLogoutbtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.onResult(null);
                }
            });
            dialog.show(fm, "logoutdialogfragment");
        }
    }

    /**
     * Builds the captcha page URL from uid, username, two passport-module values, the device
     * fingerprint and the device id, then opens it in PWebViewActivity.
     */
    public static void openCaptchaPage(Activity activity, Fragment fragment, int requestCode) {
        String H5Url;
        int type;
        String uid = "";
        String username = "";
        UserInfo.LoginResponse userInfo = PassportManager.getUserInfo().getLoginResponse();
        // uid and username stay empty strings unless passport message 100 returns true.
        if (((Boolean) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(100))).booleanValue()) {
            uid = userInfo.getUserId();
            username = userInfo.userName;
        }
        String api = (String) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(309));
        FingerPrintExBean exbean = new FingerPrintExBean(101);
        exbean.context = PassportManager.getContext();
        String dfp = (String) ModuleManager.getInstance().getFingerprintModule().getMessage(exbean);
        String deviceId = PassportManager.getSessionInfo().getDeviceId();
        String qc5 = (String) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(308));
        // String concatenation turns any null value into the text "null" in the query.
        String queryParams = "?uid=" + uid + "&username=" + username + "&api=" + api + "&dfp=" + dfp + "&device_id=" + deviceId + "&qc5=" + qc5;
        // Codes strictly between 1500 and 1900 get type 2 and nobar=1. For example, 1600 gives
        // type 2, while 1500 or 1900 give type 1.
        if (requestCode <= 1500 || requestCode >= 1900) {
            H5Url = "http://www.videoportal.example/login/mobile/captcha" + queryParams;
            type = 1;
        } else {
            H5Url = "http://www.videoportal.example/login/mobile/captcha" + queryParams + "&nobar=1";
            type = 2;
        }
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5TYPE", type);
        intent.putExtra("H5URL", H5Url);
        intent.putExtra("H5TITLE", "拖动完成拼图");
        // A non-null fragment gets the result in its own onActivityResult; otherwise the activity
        // does, under the same request code.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openChangePhonePage(Context context) {
        // Wraps the phone-change page in buildUserUrl, so it opens with the user's auth cookie, or
        // in logged-out mode when there is none.
        PWebViewActivity.startWithTitle(context, buildUserUrl("https://m.videoportal.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE"), "修改手机号码");
    }

    public static String buildUserUrl(String redirect_url) {
        StringBuffer sb = new StringBuffer();
        sb.append("https://m.videoportal.example/user.html").append("?from=videoportal");
        // The auth cookie comes from passport message 102. An empty or null cookie adds logout=1;
        // otherwise overwrite=1 and the cookie are added.
        String authcookie = (String) ModuleManager.getInstance().getPassportModule().getMessage(PassportExBean.obtain(102));
        if (TextUtils.isEmpty(authcookie)) {
            sb.append("&logout=1");
        } else {
            sb.append("&overwrite=1").append("&authcookie=").append(authcookie);
        }
        // The target goes last, encoded by the one-argument URLEncoder.encode, which uses the
        // platform default charset; for example, "a b&c" becomes "a+b%26c".
        sb.append("&redirect_url=").append(URLEncoder.encode(redirect_url));
        return sb.toString();
    }


    /**
     * Opens the slide-verify page as H5 type 3, with the token in the query and the inspect
     * request type as an extra. The result goes to the fragment if one is given, otherwise to the
     * activity.
     */
    public static void openNativeSlideVerify(Activity activity, Fragment fragment, int requestCode, String token, int inspectRequestType) {
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5TYPE", 3);
        intent.putExtra("H5URL", "http://security.videoportal.example/static/prepro/verifycenter/page/native-slide.html" + "?token=" + token);
        intent.putExtra("H5TITLE", "拖动完成拼图");
        intent.putExtra("inspect_request_type", inspectRequestType);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The name of a login type (LoginHelper.getSnsTitleRes). */
    public static int getLoginTypeName(int loginType) {
        return getSnsTitleRes(loginType);
    }

    /** The host runs only the "webview" action (HostHelper.startAction), not "transition". */
    public static boolean canSendTransitionAction() {
        return false;
    }

    /** The account page reads the device switches (primary device, login protection, phone edit). */
    public static void initAccountPage(org.velreren.android.video.ui.account.base.A_BaseUIPageActivity activity) {
        // The activity argument is not used; only the switch fetch runs.
        MdeviceSwitches.fetchSwitches();
    }

    public static boolean isMdeviceEnabled() {
        // Reads MdeviceSwitches, a different source from the PassportManager flags that
        // isLoggedInWithMasterDevice uses.
        return MdeviceSwitches.isMasterDeviceOpen();
    }

    public static boolean isLoginProtectEnabled() {
        return MdeviceSwitches.isAccountProtectOpen();
    }

    /** SMS login is the default page (the app logs in by phone and SMS code first). */
    public static boolean isSmsLoginDefault() {
        return true;
    }

    /** Changing the bound phone is allowed by the server's switch. */
    public static boolean isChangePhoneEnabled() {
        return MdeviceSwitches.isEditPhoneOpen();
    }

    /** This device is the account's primary device. */
    public static boolean isPrimaryDevice() {
        // Checks deviceStatus, a different field from the status read by isMasterDeviceLoggedIn;
        // returns false when there is no device record.
        return MdeviceManager.getInstance().getMdeviceInfo() != null
                && MdeviceManager.getInstance().getMdeviceInfo().deviceStatus == 1;
    }

    /** A password change must be applied for (no phone to receive the code). */
    public static boolean needApplyModifyPwd() {
        // Any bind state other than 1, including an unknown one, returns true.
        return PassportAccountInfo.getPhoneBindState() != 1;
    }

    /** After a third-party login the phone must be bound (when the account has none). */
    public static boolean isBindPhoneRequired() {
        return true;
    }
}
