/*
 * Declares the passport's account-page contract without an implementation: lifecycle hooks for the
 * host Activity, setup through attach and init, and two nested roles reached through
 * getPageNavigator and getLoginHelper. PageNavigator opens and closes the login, register and
 * related pages. LoginHelper drives a third-party login: availability and permission checks,
 * launch, result delivery, and status queries such as isPending, isDone and isExpired.
 */
package com.iqiyi.passportsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyListeners;
import com.iqiyi.passportsdk.thirdparty.customlogin.ThirdPartyResultListener;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.CommunicationCallback;

/**
 * Activity跳转 & Activity卸载 & 登录辅助
 */
public interface PassportActivityHelper {
    void destroy();
    void onActivityDestroy(Activity activity);
    void onActivityCreate(Activity activity);
    void setRequestCode(int requestCode);
    void clear();
    void setLoginResWeb(String loginResWeb);
    void setLoginSource(String s);
    boolean isReady();
    PageNavigator getPageNavigator();
    LoginHelper getLoginHelper();
    boolean isEnabled();
    void init();
    /**
     * attach receives both a Context and a Handler; the Handler lets an implementation post work
     * to the thread of that Handler's Looper.
     */
    void attach(Context context, Handler handler);
    void onRestoreState(Bundle savedInstanceState);

    /**
     * 处理登录Api
     */
    interface LoginHelper {
        void release();
        void clearLogin();
        void launchCommunication(Context context, CommunicationCallback callback);
        boolean isInstalled(Context context);
        void onStartLogin();
        void attachFragment(Fragment fragment);
        boolean canLogin(Context context);
        boolean hasPermission(Context context);
        boolean isSupported(Context context);
        /**
         * The result comes back as a Bundle through ResponseCallback instead of as a return value.
         */
        void requestWithCallback(ResponseCallback<Bundle> loginRequestCallback);
        /**
         * Has the parameters of Activity.onActivityResult, so a host activity can forward its own
         * result unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void loginByToken(String key, String value, Bundle extras, ThirdPartyResultListener callback);
        String getPlatform();
        void bindLoginCallback(ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener eventListener);
        /** The account page that hears the login's progress. */
        default void setCallback(ThirdPartyListeners.AuthCallback authCallback) {
            // Passes null for the event listener, so any bindLoginCallback implementation must
            // accept a null LoginEventListener; callers who need events call bindLoginCallback
            // directly.
            bindLoginCallback(authCallback, null);
        }
        boolean isRunning();
        void launchLoginWithCallback(Context context, ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener eventListener);
        boolean isReady();
        void setLoginListener(ThirdPartyResultListener thirdPartyResultListener);
        void startPlatformLogin(long taskId, String url, Activity callerActivity, Handler handler);
        /**
         * The Context arrives in a WeakReference, so holding it does not keep that Context alive,
         * and get() may return null once it has been collected.
         */
        void loginWithContext(String openAppKey, String openAppValue, String access_token, Bundle params, WeakReference<Context> ref, ThirdPartyResultListener listener);
        void launchLogin(Context context, ThirdPartyListeners.LoginEventListener eventListener);
        boolean hasError();
        void bindPlatform(Context context, ThirdPartyListeners.AuthCallback authCallback, ThirdPartyListeners.LoginEventListener eventListener);
        void onResume();
        void onPause();
        void onStop();
        boolean isCanceled();
        boolean isPending();
        boolean isAvailable();
        boolean isDone();
        boolean isLoggedIn();
        boolean isExpired();
    }

    /**
     * activity 跳转 API
     */
    interface PageNavigator {
        void toLoginPage(Context context);
        void finishPages();
        void toRegisterPage(Context context);
        void toPageWithIntent(Intent intent, String from);
        /**
         * This and the next two page openers take the same isFinish and hide flags, unlike
         * toLoginPage and toRegisterPage.
         */
        void toSmsLoginPage(Context context, boolean isFinish, boolean hide);
        void toPasswordLoginPage(Context context, boolean isFinish, boolean hide);
        void toThirdLoginPage(Context context, boolean isFinish, boolean hide);
        void toQuickLoginPage(Context context, boolean isFinish, boolean hide);
        void finishActivity(Activity activity);
    }
}
