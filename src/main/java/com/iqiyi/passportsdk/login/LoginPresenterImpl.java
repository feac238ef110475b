package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.parser.LoginResponseParser;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * Logs in with an account (phone number or mail) and password. A good answer signs the user in;
 * P00223 asks for the security check, P00803 for the verification of a new device, P00807 for the
 * phone check; any other code is a failure with the server's message.
 */
public class LoginPresenterImpl implements LoginContract.LoginPresenter {
    private final LoginContract.LoginView view;

    public LoginPresenterImpl(LoginContract.LoginView view) {
        this.view = view;
    }

    @Override
    public void login(String areaCode, String account, String password) {
        send(areaCode, account, password, "", "");
    }

    @Override
    public void loginWithVcode(String areaCode, String account, String password, String vcode) {
        send(areaCode, account, password, vcode, "");
    }

    @Override
    public void loginWithToken(String areaCode, String account, String password, String token) {
        send(areaCode, account, password, "", token);
    }

    private void send(String areaCode, String account, String password, String vcode, String slideToken) {
        view.showLoginLoading();
        PassportManager.getApi().mobileLogin(areaCode, account, password, vcode, LoginResultHandler.getInstance().getFingerprint(),
                PassportManager.getConfig().getMacId(), PassportManager.getConfig().getUdid(), PassportManager.getConfig().getEnvInfo(),
                1, 1, "", PassportUtils.getVersionName(PassportManager.getContext()), "", slideToken, "1")
                .setParser(new LoginResponseParser(0))
                .send(new ResponseCallback<UserInfo.LoginResponse>() {
                    @Override
                    public void onSuccess(UserInfo.LoginResponse response) {
                        view.hideLoading();
                        handle(response);
                    }

                    @Override
                    public void onFailure(Object failure) {
                        view.hideLoading();
                        view.onLoginTimeout();
                    }
                });
    }

    private void handle(UserInfo.LoginResponse response) {
        if (response == null) {
            view.onLoginFailed(null, null);
            return;
        }
        String code = response.code;
        if ("A00000".equals(code)) {
            PassportManager.onLoginSuccess(response);
            view.onLoginSuccess();
        } else if ("P00223".equals(code)) {
            view.onSecurityVerify(code);
        } else if ("P00803".equals(code)) {
            view.onUnproDevLogin(response.msg);
        } else if ("P00807".equals(code)) {
            view.onVerificationPhone();
        } else {
            view.onLoginFailed(code, response.msg);
        }
    }
}
