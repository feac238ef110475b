package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

public interface ThirdPartyListeners {
    /**
     * Hooks that drive a third-party authorization flow, from starting it to delivering its
     * tokens.
     */
    interface LoginEventListener {
        /**
         * 启动第三方登录
         */
        void startAuth(Context context);

        /**
         * 获取取消登录
         */
        void stopAuth(Context context);

        /**
         * 第三方登录返回结果
         */
        void onAuthResult(int type, String refreshToken, String authCode, String appKey, String secret);

        /**
         * 需要跳转页面
         */
        void launchAuthPage(Activity activity);
    }

    /**
     * Fine-grained progress and error events for an authorization attempt.
     */
    interface AuthCallback {

        void onErrorCode(int errorCode);

        void onErrorMessage(String message);

        void onErrorDetail(String mCode, String mMsg);

        void onSuccess();

        void onFailure(int code);

        void onStartDeviceVerify();

        void onStart();

        /** The login goes on in the H5 verification page; most callbacks need not hear of it. */
        default void onStartH5Verify() {
        }

        void onFinish();

        void onComplete();
    }
}
