/*
 * Lets the passport SDK drive third-party sign-in through app activities. Each working flow starts
 * an activity with FLAG_ACTIVITY_NEW_TASK, which the platform requires when the context is not an
 * Activity. The outcome comes back through a callback stored outside the Intent: a static setter
 * on WbAuthActivity for launchLoginWithCallback, and the shared callback field of SdkLoginHolder
 * for bindPlatform and requestWithCallback. Successful results reach the SDK's LoginEventListener
 * as uid, phone, token and an absolute expiry time in milliseconds. Failures reach the
 * AuthCallback as an error code.
 */
package com.velreren.papaqi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.PassportActivityHelper;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.iqiyi.passportsdk.thirdparty.customlogin.ThirdPartyResultListener;
import com.velreren.papaqi.login.sdkLogin.QQAuthActivity;
import com.velreren.papaqi.login.sdkLogin.QQInfoActivity;
import com.velreren.papaqi.login.sdkLogin.SdkLoginCallback;
import com.velreren.papaqi.login.sdkLogin.SdkLoginHolder;
import com.velreren.papaqi.login.weibo.WbAuthActivity;
import com.velreren.papaqi.login.weibo.WbAuthCallback;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import org.velreren.video.module.icommunication.CommunicationCallback;

import java.lang.ref.WeakReference;

/**
 * Passport login helper in which only the package checks, launchLoginWithCallback, bindPlatform,
 * requestWithCallback and startPlatformLogin (Xiaomi) do real work. Every other override is empty
 * or returns a fixed value.
 */
public class ThirdPartyLoginHandler implements PassportActivityHelper.LoginHelper {

    @Override
    public String getPlatform() {
        // WeChat login app id
        return "YOUR_WECHAT_APP_ID";
    }

    /**
     * Together with isSupported and hasPermission, this reports the helper as unavailable no
     * matter which apps are installed.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public void bindLoginCallback(ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener loginListener) {

    }

    @Override
    public void attachFragment(Fragment fragment) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The startTime argument is passed to XiaomiOAuthorize as the app id, and platform is passed
     * as the redirect URL. The outcome goes back only as a message to hanlder, never as a return
     * value.
     */
    @Override
    public void startPlatformLogin(long startTime, String platform, Activity ctx, final Handler hanlder) {
        // Xiaomi sign-in: message 123 carries the authorization code, 321 tells of a failure.
        new XiaomiOAuthorize().setAppId(startTime).setRedirectUrl(platform).startGetOAuthCode(ctx, new XiaomiOAuthorize.Callback() {
            @Override
            public void onCode(String code) {
                hanlder.obtainMessage(123, code).sendToTarget();
            }

            @Override
            public void onError(String error) {
                hanlder.sendEmptyMessage(321);
            }
        });
    }

    @Override
    public void clearLogin() {

    }

    @Override
    public void onStartLogin() {

    }

    @Override
    public void loginWithContext(String platform, String tagSource, String authCode, Bundle extra, WeakReference<Context> context, ThirdPartyResultListener resultListener) {

    }

    @Override
    public void loginByToken(String platform, String userToken, Bundle extra, ThirdPartyResultListener listener) {

    }

    @Override
    public void setLoginListener(ThirdPartyResultListener resultListener) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void release() {

    }

    /**
     * isInstalled answers for the com.sina.weibo package, while canLogin answers for
     * com.tencent.mobileqq, so the two checks look at different packages.
     */
    @Override
    public boolean isInstalled(Context context) {
        return isWeiboInstalled(context);
    }

    /**
     * Presence depends on whether getPackageInfo finds the package, and the NameNotFoundException
     * thrown for an absent package gives false. The GET_SIGNATURES flag only widens what is
     * fetched, and the signatures are never inspected. isWeiboInstalled below works the same way
     * for com.sina.weibo.
     */
    public static boolean isQqInstalled(Context context) {
        try {
            if (context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES) == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return false;
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            if (context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES) == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return false;
    }

    @Override
    public boolean canLogin(Context context) {
        return isQqInstalled(context);
    }

    /**
     * The listeners are held only through weak references inside the callback, so a listener that
     * has been garbage-collected by the time WbAuthActivity reports is skipped without notice. The
     * callback is handed to WbAuthActivity through a static setter after the activity has been
     * started.
     */
    @Override
    public void launchLoginWithCallback(final Context context, ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener loginListener) {
        final WeakReference<ThirdPartyListeners.AuthCallback> authCallbackWeakReference = new WeakReference<ThirdPartyListeners.AuthCallback>(authCallback);
        final WeakReference<ThirdPartyListeners.LoginEventListener> loginListenerWeakReference = new WeakReference<ThirdPartyListeners.LoginEventListener>(loginListener);
        Intent intent = new Intent(context, WbAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        WbAuthActivity.setAuthCallback(new WbAuthCallback() {
            @Override
            public void onAuthorized( final Bundle bundle) {
                Log.d("weibo", "bundle received: " + (bundle != null));
                // A null bundle is reported to the AuthCallback as error code 2, the same code the
                // success path passes to onAuthResult. Otherwise the bundle's strings are read by
                // key.
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String access_token = bundle.getString("access_token");
                    String expires_in = bundle.getString("expires_in");

                    Log.d("weibo", "uid: " + uid);
                    Log.d("weibo", "access_token received: " + (access_token != null));
                    Log.d("weibo", "expires_in: " + expires_in);
                    // expires_in must be a decimal count of seconds, and it becomes an absolute
                    // epoch time in milliseconds. For example, "7200" at a current time of
                    // 1,000,000 ms gives 7,200,000 + 1,000,000 = 8,200,000. A missing value leaves
                    // 0, which is passed on as "0".
                    long expires_in_long = 0l;
                    if (expires_in != null) {
                        expires_in_long = Long.parseLong(expires_in) * 1000l + System.currentTimeMillis();
                    }
                    String refresh_token = bundle.getString("refresh_token");
                    String sns_cellphone = bundle.getString("phone_num");
                    ThirdPartyListeners.LoginEventListener loginEventListener = loginListenerWeakReference.get();
                    // Both the original parameter and the dereferenced weak reference are checked,
                    // so the call is skipped if the listener was passed as null or has since been
                    // collected. The phone number goes in as the third argument.
                    if (loginListener != null && loginEventListener != null) {
                        loginEventListener.onAuthResult(2, uid, sns_cellphone, access_token, String.valueOf(expires_in_long));

                    }
                    // new Handler() binds to the calling thread's Looper, so onAuthorized must run
                    // on a thread that has one. Ten seconds later, the passport SDK's accumulated
                    // log is written under the tag WEIBO.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            Log.d("WEIBO", PassportLog.getInstance().getLog().toString());
                        }
                    }, 10000);
                } else {
                    ThirdPartyListeners.AuthCallback callback = authCallbackWeakReference.get();
                    if (authCallback != null && callback != null) {
                        callback.onErrorCode(2);
                    }
                }
            }
        });
    }

    @Override
    public boolean hasPermission(Context context) {
        return false;
    }

    @Override
    public void launchCommunication(Context context, CommunicationCallback callback) {

    }

    @Override
    public void launchLogin(Context context, ThirdPartyListeners.LoginEventListener loginListener) {

    }

    /**
     * isRunning and isReady answer false, and below them isCanceled, isPending and isDone answer
     * true. All of these are fixed, whatever flow has been launched through this helper.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isCanceled() {
        return true;
    }

    @Override
    public boolean isPending() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean hasError() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    /**
     * Unlike launchLoginWithCallback, this stores the callback before QQAuthActivity is started.
     * It goes into the SdkLoginHolder singleton shared with requestWithCallback, so whichever of
     * the two ran last owns the field. The listeners are again held weakly.
     */
    @Override
    public void bindPlatform(Context context, ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener loginListener) {
        final WeakReference<ThirdPartyListeners.AuthCallback> authCallbackWeakReference = new WeakReference<ThirdPartyListeners.AuthCallback>(authCallback);
        final WeakReference<ThirdPartyListeners.LoginEventListener> loginListenerWeakReference = new WeakReference<ThirdPartyListeners.LoginEventListener>(loginListener);
        SdkLoginHolder.getInstance().callback = new SdkLoginCallback() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String access_token = bundle.getString("access_token");
                    String expires_in = bundle.getString("expires_in");
                    // The expiry follows the same rule as in launchLoginWithCallback: seconds
                    // times 1000 plus the current time, or 0 when expires_in is absent. Code 4 is
                    // sent on both success and failure, and the phone argument is always "".
                    long expires_in_long = 0l;
                    if (expires_in != null) {
                        expires_in_long = Long.parseLong(expires_in) * 1000l + System.currentTimeMillis();
                    }
                    ThirdPartyListeners.LoginEventListener loginEventListener = loginListenerWeakReference.get();
                    if (loginEventListener != null) {
                        loginEventListener.onAuthResult(4, uid, "", access_token, String.valueOf(expires_in_long));
                    }
                } else {
                    ThirdPartyListeners.AuthCallback callback = authCallbackWeakReference.get();
                    if (callback != null) {
                        callback.onErrorCode(4);
                    }
                }

            }
        };
        Intent intent = new Intent(context, QQAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Keeps a strong reference to callback and forwards whatever bundle the SdkLoginHolder
     * callback receives, null included. It starts QQInfoActivity from PassportManager.getContext()
     * instead of a caller's context, so the passport SDK must have its context set before this
     * runs.
     */
    @Override
    public void requestWithCallback(ResponseCallback<Bundle> callback) {
        SdkLoginHolder.getInstance().callback = new SdkLoginCallback() {
            @Override
            public void onResult(Bundle bundle) {
                callback.onResponse(bundle);
            }
        };
        Intent intent = new Intent(PassportManager.getContext(), QQInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PassportManager.getContext().startActivity(intent);
    }
}
