package com.iqiyi.passportsdk.login;

/** Password login: the page (LoginView) and what logs in for it (LoginPresenter). */
public interface LoginContract {

    interface LoginPresenter {
        void login(String areaCode, String account, String password);

        void loginWithVcode(String areaCode, String account, String password, String vcode);

        void loginWithToken(String areaCode, String account, String password, String token);
    }

    interface LoginView {
        void showLoginLoading();

        void hideLoading();

        void onLoginSuccess();

        void onLoginFailed(String code, String message);

        void onLoginTimeout();

        void onVcodeRequired(String message);

        void onSecurityVerify(String code);

        void onUnproDevLogin(String message);

        void onVerificationPhone();

        void onVerifyDeviceH5();

        void onVerifyQrCode();

        void showMaintenanceDialog(String message);
    }
}
