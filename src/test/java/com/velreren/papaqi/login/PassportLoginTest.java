package com.velreren.papaqi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportModuleProvider;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginContract;
import com.iqiyi.passportsdk.login.LoginPresenterImpl;
import com.iqiyi.passportsdk.server.PassportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * Login jobs against the passport stand-in: phone + SMS code, password login through the login
 * presenter, the account info call, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginTest {
    private static final String PHONE = "13812345678";
    private PassportServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PassportServer().start();
        com.iqiyi.passportsdk.a.f.a_2 config = new com.iqiyi.passportsdk.a.f.a_2();
        config.a(new BlockingPassportClient());
        PassportManager.init(RuntimeEnvironment.getApplication(), config.a());
        ModuleManager.getInstance().registerModule("passport", PassportModuleProvider.getInstance());
        PassportManager.setServerHost(server.host());
    }

    @After
    public void tearDown() {
        PassportManager.setServerHost(null);
        server.stop();
        // ModuleManager outlives the test: hand back the default passport module.
        ModuleManager.getInstance().registerModule("passport", PassportCommunication.getInstance());
    }

    @Test
    public void smsCodeLogsInThenInfoAndLogout() {
        sendCode(PHONE);
        PassportManager.verifySmsLogin(1, "86", PHONE, "000000x", smsCallback());
        assertEquals("failure:the verification code is wrong", events.get(0));

        PassportManager.verifySmsLogin(1, "86", PHONE, server.smsCodeFor("86", PHONE), smsCallback());
        assertEquals("token:new", events.get(1));
        assertTrue(LoginManager.isLogin());
        String uid = LoginManager.getUid();
        assertFalse(uid.isEmpty());
        String cookie = LoginManager.getAuthCookie();
        assertEquals(1, server.sessionCount());

        PassportManager.fetchUserInfo(cookie, action());
        assertEquals("ok", events.get(2));
        assertEquals(uid, LoginManager.getUid());

        PassportManager.logout();
        assertFalse(LoginManager.isLogin());
        assertEquals("", LoginManager.getAuthCookie());
        assertEquals(0, server.sessionCount());
    }

    @Test
    public void passwordLoginThroughThePresenter() {
        sendCode(PHONE);
        PassportManager.verifySmsLogin(1, "86", PHONE, server.smsCodeFor("86", PHONE), smsCallback());
        final String[] set = new String[1];
        PassportManager.getApi().setPassword(LoginManager.getAuthCookie(), "secret123", "", "", "", "")
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        set[0] = json.optString("code");
                    }
                });
        assertNotNull(set[0]);
        PassportManager.logout();

        LoginContract.LoginPresenter presenter = new LoginPresenterImpl(view());
        presenter.login("86", PHONE, "wrong-pass");
        assertEquals("failed:P00117", events.get(events.size() - 1));
        assertFalse(LoginManager.isLogin());

        presenter.login("86", PHONE, "secret123");
        assertEquals("success", events.get(events.size() - 1));
        assertTrue(LoginManager.isLogin());
    }

    private void sendCode(String phone) {
        PassportManager.getApi().sendCellphoneAuthCode("1", phone, "86", "", "", "", "1", "", "", "", "")
                .send(new ResponseCallback<JSONObject>() {
                });
        assertNotNull(server.smsCodeFor("86", phone));
    }

    private SmsVerifyCallback smsCallback() {
        return new SmsVerifyCallback() {
            @Override
            public void onSuccess(String token, boolean newUser) {
                events.add("token:" + (newUser ? "new" : "old"));
                PassportManager.loginBySmsToken("86", PHONE, token, null);
            }

            @Override
            public void onFailure(String message) {
                events.add("failure:" + message);
            }

            @Override
            public void onNetworkError() {
                events.add("network");
            }
        };
    }

    private ActionCallback action() {
        return new ActionCallback() {
            @Override
            public void onSuccess() {
                events.add("ok");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                events.add("failed:" + errorCode);
            }
        };
    }

    private LoginContract.LoginView view() {
        return new LoginContract.LoginView() {
            public void showLoginLoading() { }
            public void hideLoading() { }
            public void onLoginSuccess() { events.add("success"); }
            public void onLoginFailed(String code, String message) { events.add("failed:" + code); }
            public void onLoginTimeout() { events.add("timeout"); }
            public void onVcodeRequired(String message) { events.add("vcode"); }
            public void onSecurityVerify(String code) { events.add("security"); }
            public void onUnproDevLogin(String message) { events.add("device"); }
            public void onVerificationPhone() { events.add("phone"); }
            public void onVerifyDeviceH5() { events.add("deviceH5"); }
            public void onVerifyQrCode() { events.add("qrcode"); }
            public void showMaintenanceDialog(String message) { events.add("maintenance"); }
        };
    }
}
